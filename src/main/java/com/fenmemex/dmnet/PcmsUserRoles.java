/*
 * Declares getters for user-role data, each returning one attribute as a String array: user, role,
 * getCapIds values, full name, assign type, part name and the getFromTrees values.
 */
package com.fenmemex.dmnet;

//------------------------------------------------------------------------------
// PcmsUserRoles library interface
//------------------------------------------------------------------------------
public interface PcmsUserRoles
{
	//--------------------------------------------------------------------------
	// Attribute Methods
	//--------------------------------------------------------------------------
	String [] getUserNames();
	String [] getRoleNames();
	String [] getCapIds();
	String [] getFullNames();
	String [] getAssignTypes();
	String [] getPartNames();
	String [] getFromTrees();
}

/*
 * Declares the read side of a user listing: each getter returns one attribute as a String array,
 * covering user names, role names, getCapIds values, full names, sites, departments and phone
 * numbers.
 */
package com.fenmemex.dmnet;

//------------------------------------------------------------------------------
// PcmsShowUsers library interface
//------------------------------------------------------------------------------
public interface PcmsShowUsers
{
	//--------------------------------------------------------------------------
	// Attribute Methods
	//--------------------------------------------------------------------------
	String [] getUserNames();
	String [] getRoleNames();
	String [] getCapIds();
	String [] getFullNames();
	String [] getSiteNames();
	String [] getDeptNames();
	String [] getPhoneNos();
}

/*
 * Read-only pair: a role-section string and an int array of attributes.
 */
package com.fenmemex.dmnet;

//------------------------------------------------------------------------------
// PcmsRSAttrs library interface
//------------------------------------------------------------------------------
public interface PcmsRSAttrs
{
	String getroleSection();
	int [] getAttrs();
}

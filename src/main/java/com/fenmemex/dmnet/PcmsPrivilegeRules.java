/*
 * Read-only accessors that each return an array: names, descriptions and flags for privileges,
 * rules and scopes, plus per-privilege and per-rule counts.
 */
package com.fenmemex.dmnet;

//------------------------------------------------------------------------------
// PcmsPrivilegeRules library interface
//------------------------------------------------------------------------------
public interface PcmsPrivilegeRules
{
	String [] getPrivNames();
	String [] getPrivDescriptions();
	String [] getPrivShortDescs();
	int [] getPrivEnabled();
	int [] getRulesPerPriv();
	String [] getRuleNames();
	String [] getRuleDescs();
	String [] getRuleShortDescs();
	int [] getRuleMet();
	int [] getScopePerRule();
	String [] getScopeNames();
	int [] getScopeClasses();
}

package com.prilaren.engine;

public class CVCGrammarCmd 
{

/**
 * Both fields are public and may be changed after construction.
 */
public String szCmdName;	// command string
public int    lCmdID;		// command ID

/**
 * <p>
 * Stores a command string together with its command ID.
 * </p>
 */
public CVCGrammarCmd(String szName, int lID)
{
	szCmdName = szName;
	lCmdID = lID;
};

}

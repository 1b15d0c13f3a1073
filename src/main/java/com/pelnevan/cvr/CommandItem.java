package com.pelnevan.cvr;

/**
 * One speech command with its text, numeric ID and trained state.
 */
public class CommandItem 
{
	private String  mText                   = "";	
	/**
	 * Integer.MAX_VALUE marks an unset ID, though the constructor always sets one.
	 */
	private int     mID                     = Integer.MAX_VALUE;
	private boolean mTrained                = false;

	/* Constructor */
	public CommandItem(String text, int id) {
		mText  = text;
		mID    = id;
	}

	/* Set text */
	public void setText(String text) {
		mText = text;
	}
	
	/* Set ID */
	public void setID( int id ) {
		mID = id;
	}
	
	/* Set trained flag */
	public void setTrained( boolean trained ) {
		mTrained = trained;
	}
	
	/* Check if the target is trained */
	public boolean isTrained() {
		return mTrained;
	}
	
	/* Return string */
	public String getText() {
		return mText;
	}
	
	/* Return ID */
	public int getID() {
		return mID;
	}
}

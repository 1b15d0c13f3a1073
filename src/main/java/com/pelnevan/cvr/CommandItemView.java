package com.pelnevan.cvr;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a command list: the command text fills the width, with a trained marker on the right.
 */
public class CommandItemView extends LinearLayout {

	/* Text view and image view of the item */
	private TextView  mText   = null;
	private ImageView mImage  = null; 
	
	/* Constructor */
	public CommandItemView( Context context, CommandItem item ) {
		super( context );
		
		/* Set style */
		this.setOrientation( HORIZONTAL );
		this.setPadding( 5, 5, 5, 5 );
		
		/* Create text view to show text */
		mText = new TextView( context );
		mText.setText( item.getText() );
		mText.setTextSize( 20 );
		// Weight 1 makes the text take all space the image does not.
		this.addView( mText, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1 ) );
		
		/* Create image view to show trained flag */
		mImage = new ImageView(context);
		// A check mark, shown only for a trained command.
		mImage.setImageResource(android.R.drawable.checkbox_on_background);
		if ( item.isTrained() ) {
			mImage.setVisibility(ImageView.VISIBLE);
		} else {
			// INVISIBLE keeps the image's space so rows stay aligned.
			mImage.setVisibility(ImageView.INVISIBLE);
		}

		this.addView( mImage, new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) ); 
	}
}

package com.pelnevan.M7;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

/**
 * Places each child at its own x,y (android:layout_x / layout_y in XML).
 */
public class MyAbsoluteLayout extends AbsoluteLayout {

	public MyAbsoluteLayout(Context context) {
		super(context);
	}

	public MyAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * x and y are pixel offsets from the layout's top-left corner.
	 */
	public static class LayoutParams extends AbsoluteLayout.LayoutParams {
		public LayoutParams(int width, int height, int x, int y) {
			super(width, height, x, y);
		}
	}
}

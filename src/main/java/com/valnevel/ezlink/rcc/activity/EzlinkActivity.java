/*
 * Lets every activity built on this class put its content inside one shared EzlinkLayout instead
 * of placing it straight in the window, so the activity in front holds that layout. Each
 * setContentView overload detaches the shared layout from its old parent, clears it, adds the new
 * content and makes the layout the window content. onResume repeats this when another activity
 * took the layout in the meantime. The remaining methods forward to EzlinkApplication, so the
 * application class must be that type or the casts throw ClassCastException.
 */
package com.valnevel.ezlink.rcc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class EzlinkActivity extends Activity {
	private static final String TAG = "EZLinkRCC";
	private static final String TAG_2 = "EzlinkActivity ";
	/**
	 * Static, so all instances of this activity hold the same layout.
	 */
	private static EzlinkLayout mEzlinkLayout = null;
	private View mContentView = null; // this activity's own content, in the shared layout while in front

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must run before any setContentView override, which dereferences this field; subclasses
		// therefore call super.onCreate before setting content.
		mEzlinkLayout = EzlinkLayout.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from another EzlinkActivity, which took the shared layout: it holds this content again.
		if (mContentView != null && mContentView.getParent() != mEzlinkLayout) {
			setContentView(mContentView);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// A view that still has a parent cannot be added to another one, so the layout is first
		// detached from the previous activity's window.
		ViewParent viewParent = mEzlinkLayout.getParent();
		if (viewParent != null) {
			((ViewGroup) viewParent).removeView(mEzlinkLayout);
		}	
		// Drops the previous activity's content so the layout holds exactly one content view.
		mEzlinkLayout.removeAllViews();
		// Inflated with a null root, so the layout attributes on the XML root element are not
		// applied when the view is added below.
		View view= getLayoutInflater().inflate(layoutResID, null);
		// Kept so onResume can put this content back after another activity has taken the layout.
		mContentView = view;
		mEzlinkLayout.addView(view);	
		// The window's content is the shared layout, with the caller's view inside it.
		super.setContentView(mEzlinkLayout);
	}

	@Override
	public void setContentView(View view) {
		ViewParent viewParent = mEzlinkLayout.getParent();
		if (viewParent != null) {
			((ViewGroup) viewParent).removeView(mEzlinkLayout);
		}	
		mEzlinkLayout.removeAllViews();
		mContentView = view;
		mEzlinkLayout.addView(view);
		super.setContentView(mEzlinkLayout);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ViewParent viewParent = mEzlinkLayout.getParent();
		if (viewParent != null) {
			((ViewGroup) viewParent).removeView(mEzlinkLayout);
		}	
		mEzlinkLayout.removeAllViews();
		mContentView = view;
		mEzlinkLayout.addView(view, params);
		super.setContentView(mEzlinkLayout);
	}

	/**
	 * These methods delegate to the application object, which owns the service binding.
	 */
	public void startRcc() {
		((EzlinkApplication) getApplication()).startRcc();
	}

	public void stopRcc() {
		((EzlinkApplication) getApplication()).stopRcc();
	}

	public boolean isRccConnected() {
		return ((EzlinkApplication) getApplication()).isRccConnected();
	}

	public boolean playSound(String strFile) {
		return ((EzlinkApplication) getApplication()).playSound(strFile);
	}

	public boolean sendProtocol(byte[] bData) {
		return ((EzlinkApplication) getApplication()).sendProtocol(bData);
	}
}

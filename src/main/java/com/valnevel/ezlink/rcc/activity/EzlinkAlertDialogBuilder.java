/*
 * Shows alert dialogs as the platform builder does, then hands each shown dialog to the shared
 * EzlinkLayout through addDialog.
 */
package com.valnevel.ezlink.rcc.activity;

import android.app.AlertDialog;
import android.content.Context;

public class EzlinkAlertDialogBuilder extends AlertDialog.Builder {
	private static final String TAG = "EZLinkRCC";
	private static final String TAG_2 = "EzlinkAlertDialogBuilder ";
	
	public EzlinkAlertDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public AlertDialog show() {
		AlertDialog dialog = super.show();
		// The dialog is registered only after super.show(), so the layout receives a dialog that
		// is already on screen.
		EzlinkLayout.getInstance().addDialog(dialog);
		return dialog;
	}
}

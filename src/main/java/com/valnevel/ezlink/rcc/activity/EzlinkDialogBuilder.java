/*
 * A Dialog subclass used as a factory: show(type) builds a date picker, time picker, horizontal
 * progress dialog or spinner progress dialog from a string key, shows it and registers it with
 * EzlinkLayout. For the horizontal type, a thread then raises the progress once a second and
 * cancels the dialog at the end. The dialog built most recently stays in a field that getDialog
 * returns.
 */
package com.valnevel.ezlink.rcc.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class EzlinkDialogBuilder extends Dialog{

	private Calendar calendar;
	private Context ct;
	private Dialog dialog;
	private int iconPosition;
	private int myProgress = 0;
	private static final String DIALOG_DATE = "date";
	private static final String DIALOG_TIME = "time";
	private static final String DIALOG_HORIZONTAL = "horizontal";
	private static final String DIALOG_SPINNER = "spinner";

	/**
	 * iconposition is passed to setIcon on the progress dialogs.
	 */
	public EzlinkDialogBuilder(Context context,int iconposition) {
		super(context);
		ct = context;
		iconPosition = iconposition;

		// Captured once here, so the pickers open at the construction time, not at the time they
		// are shown.
		calendar = Calendar.getInstance();
	}

	public void show(String type) {
		// type must be one of the four keys; any other value leaves dialog null when show() runs
		// below. Key "date" yields a date picker and "time" a time picker.
		dialog = null;

		if(DIALOG_DATE.equals(type))
			dialog = timeDialog();
		if(DIALOG_TIME.equals(type))
			dialog = dateDialog();
		if(DIALOG_HORIZONTAL.equals(type))
			dialog = getHorizontalProgressDialog();
		if(DIALOG_SPINNER.equals(type))
			dialog = getSpinnerProgressDialog();

		dialog.show();
		
		// Progress starts only after the dialog is on screen.
		if(DIALOG_HORIZONTAL.equals(type)) {
			stratProgress();
		}
		EzlinkLayout.getInstance().addDialog(dialog);
	}

	public Dialog getDialog() {
		return dialog;
	}
	
	private Dialog timeDialog() {
		dialog = new DatePickerDialog(
			ct, 
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

				}
			}, 
			calendar.get(Calendar.YEAR), 
			calendar.get(Calendar.MONTH), 
			calendar.get(Calendar.DATE));
		
		return dialog;
	}
	
	private Dialog dateDialog() {
		dialog = new TimePickerDialog(
			ct, 
			new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {

				}
			}, 
			calendar.get(Calendar.HOUR_OF_DAY), 
			calendar.get(Calendar.MINUTE), 
			true);
		
		return dialog;
	}
	
	private Dialog getHorizontalProgressDialog() {
		dialog = new ProgressDialog(ct);  
		((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("Progressbar");
		((ProgressDialog)dialog).setMessage("NowLoadong...");
		((ProgressDialog)dialog).setProgress(100);
		((ProgressDialog)dialog).setIcon(iconPosition);
		dialog.setCancelable(true);
		return dialog;
	}
	
	private Dialog getSpinnerProgressDialog() {
		dialog = new ProgressDialog(ct);  
		((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle("Progressbar");
		((ProgressDialog)dialog).setMessage("NowLoadong...");
		((ProgressDialog)dialog).setIcon(iconPosition);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Sets myProgress from 0 through 100, one step per second, so a fresh dialog closes after
	 * about 101 seconds. myProgress is never reset, so a later horizontal dialog from the same
	 * builder starts at 101 and is cancelled at once.
	 */
	private void stratProgress() {
		new Thread() {
			public void run() {

				try {
					while ( 100>= myProgress) {
						((ProgressDialog)dialog).setProgress(myProgress++);
						// set time to sleep
						sleep(1000);
					}
					// closed when finished loading
					dialog.cancel();
				} catch (final InterruptedException e) {
					// An interrupt also closes the dialog, so it never stays stuck open.
					dialog.cancel();
				}
			}
		}.start();
	}
}

package com.valnevel.ezlink.rcc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valnevel.ezlink.rcc.service.IEzlinkRCCService;

/**
 * This class is for capturing the screen data.
 * 
 * The layout has a cache bitmap which holds the drawing of its child views. At
 * the meantime also can hold the dialog window's cache bitmap when it is attached.
 * 
 * It redraws itself with an interval of 200 ms and hands the cache bitmap to the
 * <code>IEzlinkRCCService</code> so that service can keep sending screen data.
 * 
 * When a dialog is attached, touch events are translated into the dialog's
 * coordinates and dispatched to it.
 * 
 */
@SuppressLint("ClickableViewAccessibility") public class EzlinkLayout extends FrameLayout
								implements Runnable{
	
	/**
	 * Frames reach the service at most about once per 200 ms, and run() reschedules itself with
	 * the same period.
	 */
	private final static int FRAME_DELAY_TIME = 200;
	private final static String TAG = "EZLinkRCC";
	private final static String TAG_2 = "EzlinkLayout ";
	private static EzlinkLayout instance = null;

	private IEzlinkRCCService iRCCService = null;	
	private Bitmap cacheBitmap = null;						// holds the composed frame of the child views 
	private Canvas cacheCanvas = null;						// canvas for cacheBitmap to draw its child views drawing cache 
	private Dialog alertDialog = null;
	
	private Handler handler;								// handler for calling invalidate() to dispatchDraw() 
	private long lastFrameTime=System.nanoTime();			// time the last frame was handed to the service 
	
	private EzlinkLayout(Context context) {
		super(context);
		Log.d(TAG, TAG_2 + "EzlinkLayout(Context context) ~");
		handler = new Handler();
		// First tick is posted 100 ms after construction; every later tick reschedules itself from
		// run(), so this loop never stops while the handler's looper lives.
		handler.postDelayed(this, 100);
	}
	
	/* EzlinkLayout is singleton mode to ensure only one instance exist. */
	public static EzlinkLayout getInstance(Context context) {
		Log.d(TAG, TAG_2 + "getInstance(Context context) ~");
		if (instance == null) {
			instance = new EzlinkLayout(context);
		}

		return instance;
	}
	
	/**
	 * Returns null until getInstance(Context) has been called once.
	 */
	public static EzlinkLayout getInstance() {
		Log.d(TAG, TAG_2 + "getInstance() ~");
		return instance;
	}
	
	/* set remote rcc service interface */
	protected void setRCCService(IEzlinkRCCService iRCCService) {
		Log.d(TAG, TAG_2 + "EzlinkLayout(Context context) ~");
		this.iRCCService = iRCCService;
	}
	
	protected void redraw() {
		Log.d(TAG, TAG_2 + "redraw ~");
		if (iRCCService != null) {
			// Hands the current cacheBitmap object itself, so the service sees whatever the next
			// dispatchDraw() paints into it.
			iRCCService.addVideoEncodeQ((Bitmap)cacheBitmap);
		}
		
	}
	
	/* attach dialog cache when someone create a dialog window. */
	protected void addDialog(Dialog dialog) {
		alertDialog = dialog;
	}
	
	/* override super's dispatchDraw*/
	@Override
	protected void dispatchDraw(Canvas canvas) {
		/* clean the background at first */
		cacheBitmap.eraseColor(Color.WHITE);
		
		// Children draw into the cache canvas, not the screen canvas; the screen then gets a copy
		// of the cache. This relies on onSizeChanged() having created cacheBitmap before the first
		// draw.
		super.dispatchDraw(cacheCanvas);
		canvas.drawBitmap(cacheBitmap, 0, 0, null);
		/* merge dialog cache with decor view cache */
		if (alertDialog != null) {
			// Dims the frame with a half-transparent paint before laying the dialog on top, only
			// in the captured frame; the screen already got the undimmed bitmap above.
			Paint paint = new Paint();
			paint.setAlpha(128);
			cacheCanvas.drawPaint(paint);
			View dv = alertDialog.getWindow().getDecorView();
			dv.setDrawingCacheEnabled(true);
			Bitmap bitmap = dv.getDrawingCache();
			int[] loc = new int[2];
			dv.getLocationOnScreen(loc);
			// A location of (0,0) can mean the dialog is not laid out yet; it is only drawn then
			// when its gravity is top-left, where (0,0) is its real position.
			if(loc[0] == 0 && loc[1] == 0)
			{
				final WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
				if ((params.gravity&(Gravity.TOP|Gravity.LEFT))==(Gravity.TOP|Gravity.LEFT)) {
					cacheCanvas.drawBitmap(bitmap, 0, 0, null);
				}			
			} else {
				cacheCanvas.drawBitmap(bitmap, loc[0], loc[1], null);
			}
		}
		
		/* caculate frame time */
		long thisFrameTime=System.nanoTime();
		// Nanoseconds to milliseconds, e.g. 250,000,000 ns becomes 250 ms, which passes the 200 ms
		// threshold.
		long timeElapsed=(thisFrameTime-lastFrameTime)/(1*1000000);
		
		/* if greater than setting, hand the frame to the service. */
		if (timeElapsed > FRAME_DELAY_TIME) {
			if (iRCCService != null) {
				iRCCService.addVideoEncodeQ((Bitmap)cacheBitmap);
			}
			lastFrameTime=thisFrameTime;
		}
	}

	/* override super's onSizeChange() */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d(TAG, TAG_2 + "onSizeChanged ~ w=" + w + " , h=" + h 
				+ " , oldw=" + oldw + " , oldh=" + oldh);
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		// A new bitmap per size change, sized to the view, so the cache always matches the layout;
		// w or h of zero would make createBitmap throw.
		cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
	}

	/* override super's onWindowFocusChanged(); regaining focus detaches the dialog */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		Log.d(TAG, TAG_2 + "onWindowFocusChanged ~ hasWindowFocus = " + hasWindowFocus);
		
		super.onWindowFocusChanged(hasWindowFocus);
		
		if (hasWindowFocus) {
			// Regaining focus means the dialog has closed, so touches and capture return to the
			// child views.
			alertDialog = null;
		}
		
		invalidate();
	}

	/* override super's dispatchTouchEvent() */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Log.d(TAG, TAG_2 + "dispatchTouchEvent ~");
		
		boolean ret = false;
		
		// Events are consumed (true) only while the layout is shown; otherwise false is returned
		// and nothing is dispatched.
		if (isShown()) {
			/* if dialog attached, control the event transferring */
			if(alertDialog != null) {
				/* when clicked, we need to calculate its location and post the event to dialog. */
				View dv = alertDialog.getWindow().getDecorView();
				int[] loc = new int[2];
				dv.getLocationOnScreen(loc);
				/* translate into the dialog's coordinates */
				event.setLocation(event.getRawX()-loc[0], event.getRawY()-loc[1]);
				alertDialog.dispatchTouchEvent(event);
			} else {
				super.dispatchTouchEvent(event);
			}
			invalidate(); // this is for speeding the sending of screen data
			ret = true;
		} 
		
		return ret;
	}
	
	/* inherit Runnable, invalidating the views with defined interval time */
	public void run() {
		// Frames are only pushed while shown, but the timer keeps rescheduling even when hidden.
		if (isShown()) {
			invalidate(); // invoke dispatchDraw()
			if (alertDialog != null) {
				alertDialog.getWindow().getDecorView().invalidate();
			}
		}
		handler.postDelayed(this, FRAME_DELAY_TIME);
	}	
	
}

/*
 * A view that copies each frame the native code renders from PapagoJNI.bmp_buffer into an RGB_565
 * bitmap, flips and scales it onto the canvas, then draws optional overlays: an MJPEG camera
 * frame, a QR bitmap and demo text. Each draw also triggers the native map update. While routing,
 * that update moves to a background thread, and the now_routing flag keeps draws from running it
 * at the same time. initBitmapBody must run before anything appears, because onDraw skips all
 * drawing while bmp is null.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.papago.S1.Papago;

import java.io.IOException;
import java.nio.ByteBuffer;

public class BitmapView extends View
{	
	private int SCREEN_W = 320;
	private int SCREEN_H = 480;
	private String m_URL = "http://cif.nfreeway.gov.tw/live-view/mjpg/video.cgi?camera=108";
	private boolean b_is_stopping = true;
	private MjpegInputStream mIn = null;
	long lastTime = 0;
	private int nCCTVMode = 1;// 0: show a single frame, 1: keep updating frames
	private boolean bCCTVUpdateScreen = true;
	private Bitmap m_CctvBmp = null;
	private Bitmap m_WebPOIQRCode = null;
	private int m_nCctvPosX = 0;
	private int m_nCctvPosY = 0;
	private int m_nCctvScreenW = 200;
	private int m_nCctvScreenH = 200;
	private static final int DELAY_TIME = 0;
	private static final int TEXT_SIZE = 24;
	
	/**
	 * Setting routing makes onDraw start a TupdateMap thread. now_routing stays set while that
	 * thread runs, and during that time onDraw skips its own map update and frame count.
	 */
	public static boolean routing = false;
	public static boolean now_routing = false;
	private FPSTimer fps_timer;
	private final Paint paint = new Paint();
	private final Handler handler = new Handler();
	private Bitmap bmp = null;
	long opentime;
	protected Handler m_ProcessHandler = null;
	Matrix m_matrix = new Matrix();
	
	
	public BitmapView(Context context) {		
		super(context);
		opentime = System.nanoTime()/PapagoJNI.al_nano2milli;
		fps_timer = new FPSTimer(16);
		// The negative Y scale flips the image vertically, and translating by the display height
		// moves the flipped image back onto the screen.
		m_matrix.setScale(PapagoJNI.scaleX, -PapagoJNI.scaleY);
		m_matrix.postTranslate(0, Papago.dsp.heightPixels);
		paint.setDither(true);
	}
	
	public void initBitmapBody(int width, int height)	{
		SCREEN_W = width;
		SCREEN_H = height;
		
		// Rounds the shared source size up to an even number, for example a width of 481 becomes
		// 482.
		if(PapagoJNI.width % 2 == 1) PapagoJNI.width++;
		if(PapagoJNI.height % 2 == 1) PapagoJNI.height++;
		
		m_matrix.setScale(PapagoJNI.scaleX, -PapagoJNI.scaleY);
		m_matrix.postTranslate(0, height);
		
		// Reallocates the shared buffer only when the view is smaller than the source in both
		// directions, at 4 bytes per pixel plus 10%; for example 800x480 gives 1,689,600 bytes.
		if(SCREEN_W < PapagoJNI.width && SCREEN_H < PapagoJNI.height)
			PapagoJNI.bmp_buffer = ByteBuffer.allocateDirect((int)(PapagoJNI.width * PapagoJNI.height * 4 * 1.1));
		bmp = Bitmap.createBitmap(PapagoJNI.width, PapagoJNI.height, Bitmap.Config.RGB_565);
	}
	
	
	public void SetCCTVPos( int pos_x , int pos_y )
	{
		m_nCctvPosX = pos_x;
		m_nCctvPosY = pos_y;
	}
	
	public void SetCCTVScreen( int screen_w , int screen_h )
	{
		m_nCctvScreenW = screen_w;
		m_nCctvScreenH = screen_h;
	}
	
	/**
	 * A null URI reuses the previous URL. If the stream fails to open, mIn stays null and onDraw
	 * draws no camera frame.
	 */
	public boolean OpenCCTV( String strURI )
	{
		mIn = null;
		
		if ( strURI != null )
			m_URL = strURI;
		
		mIn = MjpegInputStream.read(m_URL);
		
		if ( mIn != null ){
			bCCTVUpdateScreen = true;
			return true;
		}
		else{
			bCCTVUpdateScreen = false;
			return false;
		}
	}
	
	public void CloseCCTV( )
	{
		// Once the stream is cleared, onDraw stops reading and drawing camera frames; the last
		// frame bitmap is kept but not drawn.
		mIn = null;
	}
	
	public void SetCCTVMode( int nMode )
	{
		// Any value other than 1 selects single-frame mode.
		if ( nMode != 1 )
			nCCTVMode = 0;
		else
			nCCTVMode = 1;
	}
	
	/**
	 * Paces frames to mFPS per second by comparing the time that has passed with a budget of one
	 * frame per call.
	 */
	class FPSTimer {
		private int mFPS;
		private long mCur;
		private double mSecTiming;
		private double mSecPerFrame;

		public FPSTimer(int fps) {
			mFPS = fps;
			reset();
		}

		public void reset() {
			mSecPerFrame = 1.0 / mFPS;
			mCur = System.nanoTime()/PapagoJNI.al_nano2milli;
			mSecTiming = 0;
		}
		public boolean elapsed() {
			boolean elapsed = true;

			long next = System.nanoTime()/PapagoJNI.al_nano2milli;
			long passage_time = next - mCur;
			mCur = next;

			// For example, at 16 fps the budget is 0.0625 s, so a call 0.05 s after the last one
			// leaves -0.0125 and sleeps 12 ms.
			mSecTiming += passage_time / 1000.0;
			mSecTiming -= mSecPerFrame;
			// Running up to one frame behind returns false so the caller can skip a frame; falling
			// further behind resets the timer and returns true.
			if (mSecTiming > 0) {
				if (mSecTiming > mSecPerFrame) {
					reset();
				} else {
					elapsed = false;
				}
			} else {
				try {
					Thread.sleep((long)(-mSecTiming * 1000));
				} catch (InterruptedException e) {
				}
			}
			return elapsed;
		}
	}
	int fps = 0;
	int showfps = 0;
	/**
	 * Runs the map update off the UI thread when init is set, then clears now_routing so onDraw
	 * resumes its own updates.
	 */
	public static class TupdateMap extends Thread
	{
		public void run() {
			while(now_routing)
			{
				if(PapagoJNI.init)
				{
					PapagoJNI.LockUpdateMap();
				}
				now_routing = false;
			}
		}
	}
	/**
	 * Start of the current one-second window used for counting frames.
	 */
	long cur = System.nanoTime()/PapagoJNI.al_nano2milli;
	@Override
	public void onDraw(Canvas canvas) {		
		if(bmp != null)	{
			
			if(!now_routing)
			{
				fps++;
				// After more than a second, the frame count becomes showfps for the demo overlay
				// and counting starts again.
				if(( System.nanoTime()/PapagoJNI.al_nano2milli - cur > 1000 )){
					showfps = fps;
					fps = 0;
					cur = System.nanoTime()/PapagoJNI.al_nano2milli;
				}
				if(PapagoJNI.init)
				{
					PapagoJNI.LockUpdateMap();
				}
				
				// While the thread runs, now_routing keeps later draws from updating the map or
				// starting another thread.
				if(routing)
				{
					now_routing = true;
					TupdateMap TRoutingBar = new TupdateMap();
					TRoutingBar.start();
				}
					
			}
			  
			// Rewinds the buffer after the copy so the next frame is copied from its start.
			bmp.copyPixelsFromBuffer(PapagoJNI.bmp_buffer);
			PapagoJNI.bmp_buffer.position(0);
			
			// In this branch the canvas itself is flipped and scaled. On API levels above 14 the
			// bitmap is drawn at -height so the flip brings it into view; older levels draw a
			// transformed copy instead.
			if(SCREEN_W < PapagoJNI.width && SCREEN_H < PapagoJNI.height)	{
				canvas.scale(PapagoJNI.scaleX,-PapagoJNI.scaleY);
				if(android.os.Build.VERSION.SDK_INT > 14){
					canvas.drawBitmap(bmp, -0.1F, -PapagoJNI.height, paint);
				}
				else{
					Bitmap drbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m_matrix, true);
					canvas.drawBitmap(drbmp, m_matrix, paint);
				}
				
			}	
			else	{					
				// Rebuilds the flip matrix every frame because the camera and QR overlays below
				// overwrite m_matrix.
				m_matrix.setScale(PapagoJNI.scaleX, -PapagoJNI.scaleY);
				m_matrix.postTranslate(0, SCREEN_H);
				canvas.drawBitmap(bmp, m_matrix, paint);
			}
			
			// ezLink
			if(PapagoJNI.mActivity.isRccConnected())	{
				// Built once and cached in PapagoJNI. bmp is created at the source size, so both
				// scale ratios are 1 unless that size changes later.
				if(PapagoJNI.ezlink_matrix == null)	{
						PapagoJNI.ezlink_matrix = new Matrix();
						PapagoJNI.ezlink_matrix.setScale(1, -1);
						PapagoJNI.ezlink_matrix.postScale(bmp.getWidth() / PapagoJNI.width, bmp.getHeight() / PapagoJNI.height);
				}
				// The flipped copy is sent to the handler as MESSAGE_DRAW_BITMAP; if no handler is
				// set, the copy is dropped.
				final Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, PapagoJNI.width, PapagoJNI.height, PapagoJNI.ezlink_matrix, false);
				SendMsgToDrawBitmap(dst);
				System.gc();
			}
			
			// CCTV
			if ( mIn != null ){				
				// In single-frame mode only one frame is read after OpenCCTV, and later draws
				// reuse it. A read that throws keeps the previous frame.
				if ( bCCTVUpdateScreen == true ){
					try{
						m_CctvBmp = mIn.readMjpegFrame();
					} catch(IOException e) {
					}
					if ( nCCTVMode == 0 )
						bCCTVUpdateScreen = false;
				}		
							
			
				if ( m_CctvBmp != null ){
					
					// Scales the frame to fit the target box: a 320x240 frame in the default
					// 200x200 box scales by 0.625 across and about 0.833 down, then moves to the
					// set position.
					float Bh = m_CctvBmp.getHeight();
					float Bw = m_CctvBmp.getWidth();
					float Sh = m_nCctvScreenH/Bh;
					float Sw = m_nCctvScreenW/Bw;
					
					m_matrix.setScale(Sw, Sh );
					m_matrix.postTranslate(m_nCctvPosX, m_nCctvPosY);
					canvas.drawBitmap(m_CctvBmp, m_matrix, paint);
				}
			}
			// The QR bitmap and its position come from static fields on Papago, and the bitmap is
			// drawn unscaled.
			if ( Papago.m_QRCodBmp != null )
			{
				m_matrix.setScale(1, 1 );
				m_matrix.postTranslate(Papago.nQRCode_posX, Papago.nQRCode_posY);
				canvas.drawBitmap(Papago.m_QRCodBmp, m_matrix, paint);
			}
			
			// Demo
			if(Papago.m_nDemoMode == 1)	{
				paint.setColor(Color.RED);
				paint.setTextSize(48);
				canvas.drawText("DEMO", (SCREEN_W / 2) - 86, (SCREEN_H / 2) - 50, paint);
				canvas.drawText("FPS:" + Integer.toString(showfps), 10, 150, paint);
				canvas.drawText(Integer.toString(PapagoJNI.m_nPage) + ", " + Integer.toString(PapagoJNI.m_nTotalPage) + ", " + Integer.toString(PapagoJNI.m_nItemVRCount) + ", " + Integer.toString(PapagoJNI.m_nRecgResultCount) + ", " +  Integer.toString(PapagoJNI.m_nMyPOICount) + ", " + Integer.toString(PapagoJNI.m_nStopAllRecg), 10, 100, paint);
			}
		}
		// Requests another draw at the end of every pass, even while bmp is null, so the view
		// keeps redrawing.
		invalidate();
	}

	public void Stop() {
	}
	
	public void Resume()	{
	}
	
	public void SetHandler (Handler handler)
	{
		m_ProcessHandler = handler;
	}
	
	private void SendMsgToDrawBitmap( Bitmap bmp )
	{
		if ( m_ProcessHandler != null )
		{
			Message m = m_ProcessHandler.obtainMessage();
			m.obj = bmp;
			m.what = Papago.MESSAGE_DRAW_BITMAP;
			m_ProcessHandler.sendMessage(m);			
		}
	}
	
	/**
	 * Encodes a transformed copy of bmp to bytes and queues it on the RCC service. It shares
	 * m_matrix with onDraw.
	 */
	private class SendIMG2EZLINK extends Thread	{
		public void run()	{
			if(SCREEN_W < PapagoJNI.width && SCREEN_H < PapagoJNI.height)
				m_matrix.setScale(1, -1);
			
			Bitmap dst = Bitmap.createBitmap(bmp, 0, 0
					, bmp.getWidth(), bmp.getHeight(), m_matrix, true);
				
				try{
					byte[] mbyte = PapagoJNI.mActivity.Bitmap2Bytes(dst);
					PapagoJNI.mActivity.mEzlinkRCCService.addVideoEncodeQ(mbyte);
				} catch (RemoteException e)
				{
					e.printStackTrace();
				}
			
		}
	}
}

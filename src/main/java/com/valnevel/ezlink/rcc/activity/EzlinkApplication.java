/*
 * Acts as a process-wide bridge between activities and the bound RCC service. startRcc binds the
 * service, and once binding completes the connection passes the remote frame size and the static
 * msgHandler to it. msgHandler then receives connection, redraw, size, touch, audio-completion and
 * protocol messages, updates the shared EzlinkLayout, and forwards them to up to three handlers
 * that other components register. Outgoing audio, protocol and volume data are written to the
 * service from new worker threads after a connection check. Almost all state is static, so every
 * instance shares it.
 */
package com.valnevel.ezlink.rcc.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.valnevel.ezlink.rcc.comm.AudioMessage;
import com.valnevel.ezlink.rcc.comm.AudioVolumeMessage;
import com.valnevel.ezlink.rcc.comm.OnTouchMessage;
import com.valnevel.ezlink.rcc.comm.ProtocolMessage;
import com.valnevel.ezlink.rcc.service.EzlinkRCCService;
import com.valnevel.ezlink.rcc.service.IEzlinkRCCService;
import com.valnevel.ezlink.rcc.util.IOUtil;

import java.io.File;
import java.io.IOException;

public class EzlinkApplication extends Application {
	private static final String TAG = "EZLinkRCC";
	private static final String TAG_2 = "EzlinkApplication ";	

	// message codes delivered by the RCC service
	private static final int MESSAGE_CONNECTED = 1;
	/**
	 * The codes must match what the service sends; forwarded messages to the registered handlers
	 * reuse the same codes.
	 */
	private static final int MESSAGE_CONNECTING = 6;
	private static final int MESSAGE_TOUCH = 7;
	private static final int MESSAGE_DISCONNECTED = 2;
	private static final int MESSAGE_REDRAW = 11;
	private static final int MESSAGE_AUDIO_PLAY_COMPLETION = 12;
	private static final int MESSAGE_REMOTE_IMAGE_SIZE = 13;
	private static final int MESSAGE_PROTOCOL = 14;

	private static EzlinkLayout mEzlinkLayout = null;

	/**
	 * Created once in startRcc; it is held while binding or disconnected and released once
	 * connected.
	 */
	private static WifiManager.MulticastLock multicastLock = null;
	private static IEzlinkRCCService iEzlinkRCCService = null;
	/**
	 * Hold the name and bytes that the worker thread started by playSound(String, byte[]) reads.
	 */
	private static byte[] bAudioData;
	private static String strAudioFile;
	private static File fAudio = null;
	/**
	 * False from the moment a sound is sent until MESSAGE_AUDIO_PLAY_COMPLETION arrives or a file
	 * read fails; while it is false, both playSound overloads return false.
	 */
	private static boolean bAudioPlayCompletion = true;	
	/**
	 * Set by other components; while a handler is null, messages meant for it are not forwarded.
	 */
	private static Handler mHandlerMirrorService;
	private static Handler mHandlerEzlinkService;
	private static Handler mHandlerEzlinkAppService;
	private static EzlinkRCCService mRCCService;
	private static boolean bSoftKBEnable = false;
	/**
	 * Stays 0 until SetImageSize or MESSAGE_REMOTE_IMAGE_SIZE sets it; the current value is passed
	 * to the service on each bind.
	 */
	private static int remoteWidth = 0;
	private static int remoteHeight = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mEzlinkLayout = EzlinkLayout.getInstance(this);
	}
	
	public void startRcc() {
		Log.d(TAG,TAG_2+"startRcc()");
		if (multicastLock == null) {
			multicastLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createMulticastLock("multicastLock");
			// With reference counting off, one release undoes any number of acquire calls, so the
			// repeated acquire and release in msgHandler do not pile up.
			multicastLock.setReferenceCounted(false);
		} 
		Intent intent = new Intent(this, EzlinkRCCService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the result arrives later and
		// asynchronously in serviceConnection.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	public void stopRcc() {
		Log.d(TAG,TAG_2+"stopRcc()");
		multicastLock.release();		
		if (iEzlinkRCCService != null) {
			// The layout's reference is cleared first so it stops using the interface that is
			// dropped next.
			mEzlinkLayout.setRCCService(null);
			iEzlinkRCCService = null;
			// Unbinding only happens once onServiceConnected has set the interface; before that,
			// or after a lost connection, it is skipped.
			unbindService(serviceConnection);
		}			
	}

	public boolean isRccConnected() {
		if (iEzlinkRCCService != null) {
			// Returns false until onServiceConnected runs, and again after stopRcc or a lost
			// connection.
			return iEzlinkRCCService.isConnected();
		}
		else {
			return false;
		}	
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {		
			Log.d(TAG,TAG_2+"PolstarLinkRCCService binded, setFrameSize = "+mEzlinkLayout.getWidth()+"x"+mEzlinkLayout.getHeight());
			multicastLock.acquire();			
			// A direct cast, so the binder the service returns must itself implement
			// IEzlinkRCCService.
			iEzlinkRCCService = (IEzlinkRCCService) service;
			// The size is whatever remoteWidth and remoteHeight hold now, for example 0x0 if
			// nothing has set them yet.
			iEzlinkRCCService.setFrameSize(remoteWidth,remoteHeight);
			iEzlinkRCCService.setMsgHandler(msgHandler);			
			iEzlinkRCCService.setSurfaceExist(true);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The service went away without an unbind, so only the local references are cleared.
			mEzlinkLayout.setRCCService(null);
			iEzlinkRCCService = null;
		}
	};
	
	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that first
	 * initializes this class.
	 */
	private static Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CONNECTED:	
				Log.d(TAG,TAG_2+"RCC CONNECTED");
				// The layout is given the service only once the link is actually connected.
				mEzlinkLayout.setRCCService(iEzlinkRCCService);
				// The multicast lock is held only while no connection exists.
				multicastLock.release();
				break;
			case MESSAGE_DISCONNECTED:		
				Log.d(TAG,TAG_2+"RCC DISCONNECTED");		
				mEzlinkLayout.setRCCService(null);
				multicastLock.acquire();
				break;
			case MESSAGE_CONNECTING:
				Log.d(TAG,TAG_2+"RCC CONNECTING");
				break;			
			case MESSAGE_REDRAW:
				Log.d(TAG,TAG_2+"RCC REDRAW");
				mEzlinkLayout.redraw();		
				if (mHandlerMirrorService != null)
				{
					Message msgTouch = mHandlerMirrorService.obtainMessage(MESSAGE_REDRAW);
					msgTouch.obj = msg.obj;				
					msgTouch.sendToTarget();
				}
				break;
			case MESSAGE_REMOTE_IMAGE_SIZE:
			{
				Log.d(TAG,TAG_2+"MESSAGE_REMOTE_IMAGE_SIZE .. w = "+msg.arg1+" , h = "+msg.arg2);
				// Stored for the next bind and for getRemoteImageSize; the forwarded message
				// carries no size, so its receiver has to read getRemoteImageSize.
				remoteWidth  = msg.arg1;
				remoteHeight = msg.arg2;
				if (mHandlerMirrorService != null)
				{
					Message msgSize = mHandlerMirrorService.obtainMessage(MESSAGE_REMOTE_IMAGE_SIZE);
					msgSize.sendToTarget();				
				}
			}	
			break;
			case MESSAGE_TOUCH:
				// While the soft keyboard is enabled, touches go only to the mirror handler and
				// never reach the layout or the Ezlink service handler.
				if (bSoftKBEnable == true)
				{
					Log.d(TAG,TAG_2+"RCC Touch Message .. bSoftKBEnable = "+bSoftKBEnable);
					if (mHandlerMirrorService != null)
					{
						Message msgTouch = mHandlerMirrorService.obtainMessage(MESSAGE_TOUCH);
						msgTouch.obj = msg.obj;				
						msgTouch.sendToTarget();
					}
				}
				else if (msg.obj instanceof OnTouchMessage) {
					Log.d(TAG,TAG_2+"RCC Touch Message");
					OnTouchMessage m = (OnTouchMessage) msg.obj;
					// Field a is used as the action, and x and y are used unscaled, so remote
					// coordinates land on the layout as given.
					MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), m.a, m.x, m.y, 0);
					mEzlinkLayout.dispatchTouchEvent(event);
					// Recycled right after the synchronous dispatch, so no receiver may keep a
					// reference to the event.
					event.recycle();
					if (mHandlerEzlinkService != null)
					{
						Message msgTouch = mHandlerEzlinkService.obtainMessage(MESSAGE_TOUCH);
						msgTouch.obj = msg.obj;				
						msgTouch.sendToTarget();
					}
				}
				else { 
					// Touch objects of any other type are only logged and not dispatched.
					Log.d(TAG,TAG_2+"RCC MultiTouch Message");
				}
				break;		
			case MESSAGE_AUDIO_PLAY_COMPLETION:				
				// Lets the next playSound call proceed.
				bAudioPlayCompletion = true;
				if (mHandlerEzlinkService != null)
				{
					Message msgPlay0 = mHandlerEzlinkService.obtainMessage(MESSAGE_AUDIO_PLAY_COMPLETION);						
					msgPlay0.sendToTarget();				
				}
				break;
			case MESSAGE_PROTOCOL:	
				ProtocolMessage protocolMessage = (ProtocolMessage) msg.obj;
				if (mHandlerEzlinkService != null)
				{
					Message msgTouch = mHandlerEzlinkService.obtainMessage(MESSAGE_PROTOCOL);
					msgTouch.obj = msg.obj;				
					msgTouch.sendToTarget();
				}
				if (mHandlerEzlinkAppService != null)
				{
					// The app-service handler gets a plain message with what set to 0 and the
					// bytes under the "PROTOCOL" key in a Bundle, not the ProtocolMessage object.
					Message msgTemp = new Message();
					msgTemp.what = 0;
					Bundle bundle = new Bundle();
					bundle.putByteArray("PROTOCOL", protocolMessage.data);
					msgTemp.setData(bundle);
					mHandlerEzlinkAppService.sendMessage(msgTemp);
				}	
				break;
			default:
			}
		}
	};
	
	/**
	 * Type codes written into AudioVolumeMessage.type to tell a maximum-volume message from a
	 * current-volume message.
	 */
	private int AUDIO_VOLUME_MAX = 1;
	private int AUDIO_VOLUME_CURRENT = 2;
	
	/**
	 * Returns true only when the file exists, is a regular file and no earlier sound is still
	 * playing; the send then runs on a worker thread, where a read error is printed and lets the
	 * next sound play.
	 */
	public boolean playSound(String strFile) {
		Log.e(TAG, "strFile ---- "+strFile);
		if (!isRccConnected()) {
			return false;
		}    		
		else {
			fAudio = new File(strFile);
			if (fAudio.exists()) {
				if (!fAudio.isFile()) { 
					Log.e(TAG, "not strFile ---- "+strFile);
					return false;
				}
				else {
					if (!bAudioPlayCompletion) {        					
						return false;
					}
					else {
						// Cleared before the thread starts, so a second call made at once is
						// rejected.
						bAudioPlayCompletion = false;
						new Thread(new Runnable() {
							public void run() {   
								AudioMessage audioMessage = new AudioMessage();
								try {
									// byte array of audio file, will be decoded to audio on target device
									audioMessage.name = fAudio.getName();
									audioMessage.data = IOUtil.readFile(fAudio);
									iEzlinkRCCService.doWrite(audioMessage);        							
								} catch (IOException e) {
									e.printStackTrace();
									bAudioPlayCompletion = true; // nothing was sent, so no completion comes
								}
							}
						}).start();
					}
				}
			}
			else {        				
				return false;
			}        			
		}
		return true;
	}
	
	/**
	 * Returns false for an empty name or empty data, when not connected, or while a sound is still
	 * playing; otherwise it sends on a worker thread and returns true.
	 */
	public boolean playSound(String strFile,byte[] data) {
		if (strFile == null || strFile.isEmpty()) return false;
		if (data == null || data.length == 0) return false;
		
		if (!isRccConnected()) { return false; }    		
		else {
			if (!bAudioPlayCompletion) { return false; }
			else {
				strAudioFile = strFile;
				// Copied so the caller can reuse its array after this returns; the worker reads
				// the static copy.
				bAudioData = data.clone();
				bAudioPlayCompletion = false;
				new Thread(new Runnable() {
					public void run() {   
						AudioMessage audioMessage = new AudioMessage();
						audioMessage.name = strAudioFile; 										
						audioMessage.data = bAudioData;
						iEzlinkRCCService.doWrite(audioMessage);
					}
				}).start();
			}
		}
		return true;
	}

	/**
	 * The array goes to the worker without a copy, so changes the caller makes before the write
	 * happens are sent as well. A return of true means only that the thread started.
	 */
	public boolean sendProtocol(byte[] data) {
		if ((data != null) && (data.length != 0)) {
			if (isRccConnected()) {
				new Thread(new Runnable() {
					public void run() {   
						ProtocolMessage protocolMessage = new ProtocolMessage();
						protocolMessage.data = data;        							
						iEzlinkRCCService.doWrite(protocolMessage);
					}
				}).start();
				return true;
			}
		}  
		return false;
	}

	/**
	 * Accepts zero and any positive volume, sent with type AUDIO_VOLUME_MAX; a negative value
	 * returns false.
	 */
	public boolean sendVolume_Max(final int volume) {
		if (!isRccConnected()) { return false; }
		else if (volume < 0) { return false; }
		else {
			new Thread(new Runnable() {
				public void run() {   
					AudioVolumeMessage audioVolumeMessage = new AudioVolumeMessage();
					audioVolumeMessage.type = AUDIO_VOLUME_MAX;
					audioVolumeMessage.volume = volume;
					iEzlinkRCCService.doWrite(audioVolumeMessage);
				}
			}).start();
			return true;
		}		
	}
	
	/**
	 * Same checks as sendVolume_Max, but sent with type AUDIO_VOLUME_CURRENT.
	 */
	public boolean sendVolume_Now(final int volume) {
		if (isRccConnected()) {
			if (volume >= 0) {
				new Thread(new Runnable() {
					public void run() {   
						AudioVolumeMessage audioVolumeMessage = new AudioVolumeMessage();
						audioVolumeMessage.type = AUDIO_VOLUME_CURRENT;
						audioVolumeMessage.volume = volume;
						iEzlinkRCCService.doWrite(audioVolumeMessage);
					}
				}).start();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only stores the size; the service receives it at the next bind.
	 */
	public void SetImageSize(int Width,int Height) {
		remoteWidth  = Width;
		remoteHeight = Height;
	}
	
	/**
	 * Decides whether msgHandler sends touches to the mirror handler or dispatches them locally.
	 */
	public void setSoftKBEnable(boolean bEnable) {
		bSoftKBEnable = bEnable;
	}
	
	public boolean getSoftKBEnable() {
		return bSoftKBEnable;
	}
	
	public Point getRemoteImageSize() {
		return new Point(remoteWidth,remoteHeight);
	}
	
	/**
	 * Stored separately from the bound interface and not used by this class beyond the getter.
	 */
	public void setRCCService(EzlinkRCCService service) {
		mRCCService = service;
	}

	public EzlinkRCCService getRCCService() {
		return mRCCService;
	}

	public void setMirrorServiceHandler(Handler mirrorHandler) {
		mHandlerMirrorService = mirrorHandler;
	}

	public static Handler getMirrorServiceHandler() {
		return mHandlerMirrorService;
	}
	
	public void setEzlinkServiceHandler(Handler EzlinkServiceHandler) {
		mHandlerEzlinkService = EzlinkServiceHandler;
	}

	public static Handler getEzlinkServiceHandler() {
		return mHandlerEzlinkService;
	}
	
	public void setEzlinkAppServiceHandler(Handler EzlinkAppServiceHandler) {
		mHandlerEzlinkAppService = EzlinkAppServiceHandler;
	}

	public static Handler getEzlinkAppServiceHandler() {
		return mHandlerEzlinkAppService;
	}
}

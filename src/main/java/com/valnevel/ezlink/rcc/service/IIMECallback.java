/*
 * The keyboard counterpart of IEzlinkCallback, laid out the same way: Stub dispatches incoming
 * transactions to its abstract methods and Proxy sends them. It carries only redraw, size and
 * touch. Its codes run from 1 to 3, so onImageSizeChange and onTouchEvent have different numbers
 * than the same methods in IEzlinkCallback. DESCRIPTOR differs as well, so neither proxy can call
 * the other's stub.
 */
package com.valnevel.ezlink.rcc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of IIMEService: what the head unit asks of a bound keyboard.
 */
public interface IIMECallback extends IInterface {
	public void reDraw() throws RemoteException;

	public void onImageSizeChange(int iWidth, int iHeight) throws RemoteException;

	public void onTouchEvent(int action, float x, float y, int metaState) throws RemoteException;

	public static abstract class Stub extends Binder implements IIMECallback {
		private static final String DESCRIPTOR = "com.valnevel.ezlink.rcc.service.IIMECallback";
		/**
		 * The codes must stay contiguous; onTransact rejects anything outside 1 to 3 before
		 * dispatching.
		 */
		static final int TRANSACTION_reDraw = 1;
		static final int TRANSACTION_onImageSizeChange = 2;
		static final int TRANSACTION_onTouchEvent = 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IIMECallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Returns the local stub when the binder lives in this process, so no Parcel is used.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IIMECallback) {
				return (IIMECallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Other codes, such as Binder's own system transactions, are passed to the base class.
			if (code < TRANSACTION_reDraw || code > TRANSACTION_onTouchEvent) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a transaction whose token is not this interface's DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_reDraw:
				reDraw();
				break;
			case TRANSACTION_onImageSizeChange:
				// Width is read before height to match the order Proxy writes them in.
				int iWidth = data.readInt();
				onImageSizeChange(iWidth, data.readInt());
				break;
			case TRANSACTION_onTouchEvent:
				int action = data.readInt();
				float x = data.readFloat();
				float y = data.readFloat();
				onTouchEvent(action, x, y, data.readInt());
				break;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IIMECallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel request() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Blocks until the remote side returns, then frees both parcels, including the
			 * caller's data.
			 */
			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reDraw() throws RemoteException {
				call(TRANSACTION_reDraw, request());
			}

			@Override
			public void onImageSizeChange(int iWidth, int iHeight) throws RemoteException {
				Parcel data = request();
				data.writeInt(iWidth);
				data.writeInt(iHeight);
				call(TRANSACTION_onImageSizeChange, data);
			}

			@Override
			public void onTouchEvent(int action, float x, float y, int metaState) throws RemoteException {
				// Written as action, x, y, metaState, the exact order Stub reads them back in.
				Parcel data = request();
				data.writeInt(action);
				data.writeFloat(x);
				data.writeFloat(y);
				data.writeInt(metaState);
				call(TRANSACTION_onTouchEvent, data);
			}
		}
	}
}

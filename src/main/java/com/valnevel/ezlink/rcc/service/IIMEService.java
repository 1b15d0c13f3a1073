/*
 * A Binder interface a keyboard app uses to send its picture bytes and to register an
 * IIMECallback. It follows the same Stub and Proxy layout as the callback interfaces. Callbacks
 * travel as strong binders. The receiving Stub turns each one back into an IIMECallback with
 * IIMECallback.Stub.asInterface, so a callback from the same process arrives as the object itself.
 * A null callback is written as a null binder and reaches the implementation as null.
 */
package com.valnevel.ezlink.rcc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface a keyboard app binds to put its picture into the mirrored frame.
 */
public interface IIMEService extends IInterface {
	public void addIMEVideoEncodeQ(byte[] data) throws RemoteException;

	public void registerCallback(IIMECallback cb) throws RemoteException;

	public void unregisterCallback(IIMECallback cb) throws RemoteException;

	public static abstract class Stub extends Binder implements IIMEService {
		private static final String DESCRIPTOR = "com.valnevel.ezlink.rcc.service.IIMEService";
		/**
		 * Codes 1 to 3 are contiguous, and onTransact's bounds check depends on that.
		 */
		static final int TRANSACTION_addIMEVideoEncodeQ = 1;
		static final int TRANSACTION_registerCallback = 2;
		static final int TRANSACTION_unregisterCallback = 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IIMEService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IIMEService) {
				return (IIMEService) iin;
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
			if (code < TRANSACTION_addIMEVideoEncodeQ || code > TRANSACTION_unregisterCallback) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException unless the caller wrote this DESCRIPTOR as its token.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_addIMEVideoEncodeQ:
				// createByteArray returns null when the sender wrote a null array.
				addIMEVideoEncodeQ(data.createByteArray());
				break;
			case TRANSACTION_registerCallback:
				// The same callback object yields the same binder each time, so unregister can
				// match what register stored.
				registerCallback(IIMECallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_unregisterCallback:
				unregisterCallback(IIMECallback.Stub.asInterface(data.readStrongBinder()));
				break;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IIMEService {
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
			public void addIMEVideoEncodeQ(byte[] bytes) throws RemoteException {
				Parcel data = request();
				data.writeByteArray(bytes);
				call(TRANSACTION_addIMEVideoEncodeQ, data);
			}

			@Override
			public void registerCallback(IIMECallback cb) throws RemoteException {
				Parcel data = request();
				// Writes a null binder for a null callback instead of dereferencing it.
				data.writeStrongBinder(cb != null ? cb.asBinder() : null);
				call(TRANSACTION_registerCallback, data);
			}

			@Override
			public void unregisterCallback(IIMECallback cb) throws RemoteException {
				Parcel data = request();
				data.writeStrongBinder(cb != null ? cb.asBinder() : null);
				call(TRANSACTION_unregisterCallback, data);
			}
		}
	}
}

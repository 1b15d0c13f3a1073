/*
 * Defines a Binder interface through which a client passes video bytes, sound data, protocol bytes
 * and volume values to a service, and registers callbacks with it. On the service side,
 * Stub.onTransact turns each incoming transaction code into a call on the implementation. On the
 * client side, Proxy packs the arguments into a Parcel and sends them with transact. asInterface
 * decides which of the two a caller gets. Both sides must use the same transaction codes and the
 * same order of reads and writes, or the arguments will be misread.
 */
package com.valnevel.ezlink.rcc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each call made through a Proxy is synchronous, because transact is called with flags 0, and any
 * failure in the binder layer surfaces as RemoteException.
 */
public interface IEzlinkService extends IInterface {
	public void addVideoEncodeQ(byte[] data) throws RemoteException;

	public boolean playSound(String fileName, byte[] data)
			throws RemoteException;

	public void registerCallback(IEzlinkCallback callback)
			throws RemoteException;

	public void unregisterCallback(
			IEzlinkCallback callback) throws RemoteException;

	public boolean sendProtocol(byte[] data)
			throws RemoteException;

	public boolean Volume_Max(int Icmd) throws RemoteException;

	public boolean Volume_Now(int volume) throws RemoteException;

	/**
	 * Service implementations extend this class and fill in the interface methods, and the Binder
	 * machinery delivers remote calls to them through onTransact.
	 */
	public static abstract class Stub extends Binder implements IEzlinkService {
		private static final String DESCRIPTOR = "com.valnevel.ezlink.rcc.service.IEzlinkService";
		/**
		 * Proxy and onTransact share these codes, so renumbering one breaks clients built against
		 * the old numbers.
		 */
		static final int TRANSACTION_addVideoEncodeQ = 1;
		static final int TRANSACTION_playSound = 2;
		static final int TRANSACTION_registerCallback = 3;
		static final int TRANSACTION_unregisterCallback = 4;
		static final int TRANSACTION_sendProtocol = 5;
		static final int TRANSACTION_Volume_Max = 6;
		static final int TRANSACTION_Volume_Now = 7;

		/**
		 * Attaching the descriptor lets queryLocalInterface in the same process return this object
		 * instead of a Proxy.
		 */
		public Stub() {
			attachInterface(this, "com.valnevel.ezlink.rcc.service.IEzlinkService");
		}

		/**
		 * A null binder gives null. An object in the same process is returned as is, so its calls
		 * skip marshalling. Anything else is wrapped in a Proxy.
		 */
		public static IEzlinkService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj
					.queryLocalInterface("com.valnevel.ezlink.rcc.service.IEzlinkService");
			if ((iin != null) && ((iin instanceof IEzlinkService))) {
				return (IEzlinkService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// In each case the descriptor token is checked with enforceInterface, which throws
			// SecurityException on a mismatch. The arguments are then read in the order the Proxy
			// wrote them, the method is called, and a no-exception marker is written before any
			// result.
			switch (code) {
			// This answers the framework's query for the interface descriptor and carries no
			// method call.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.valnevel.ezlink.rcc.service.IEzlinkService");
				return true;
			case TRANSACTION_addVideoEncodeQ:
				data.enforceInterface("com.valnevel.ezlink.rcc.service.IEzlinkService");
				byte[] videoData = data.createByteArray();
				addVideoEncodeQ(videoData);
				reply.writeNoException();
				return true;
			case TRANSACTION_playSound:
				data.enforceInterface("com.valnevel.ezlink.rcc.service.IEzlinkService");
				// The string is read before the byte array, matching the Proxy's writeString then
				// writeByteArray.
				String _arg0 = data.readString();
				byte[] soundData = data.createByteArray();
				boolean _result = playSound(_arg0, soundData);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			case TRANSACTION_registerCallback:
				data.enforceInterface("com.valnevel.ezlink.rcc.service.IEzlinkService");
				// A null binder from the Proxy comes back here as a null callback, since
				// asInterface returns null for it.
				IEzlinkCallback registerCb = IEzlinkCallback.Stub.asInterface(data
						.readStrongBinder());
				registerCallback(registerCb);
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterCallback:
				data.enforceInterface("com.valnevel.ezlink.rcc.service.IEzlinkService");
				IEzlinkCallback unregisterCb = IEzlinkCallback.Stub.asInterface(data
						.readStrongBinder());
				unregisterCallback(unregisterCb);
				reply.writeNoException();
				return true;
			case TRANSACTION_sendProtocol:
				data.enforceInterface("com.valnevel.ezlink.rcc.service.IEzlinkService");
				byte[] protocolData = data.createByteArray();
				boolean sent = sendProtocol(protocolData);
				reply.writeNoException();
				reply.writeInt(sent ? 1 : 0);
				return true;
			case TRANSACTION_Volume_Max:
				data.enforceInterface("com.valnevel.ezlink.rcc.service.IEzlinkService");
				int maxCmd = data.readInt();
				boolean maxResult = Volume_Max(maxCmd);
				reply.writeNoException();
				reply.writeInt(maxResult ? 1 : 0);
				return true;
			case TRANSACTION_Volume_Now:
				data.enforceInterface("com.valnevel.ezlink.rcc.service.IEzlinkService");
				int nowVolume = data.readInt();
				boolean nowResult = Volume_Now(nowVolume);
				reply.writeNoException();
				reply.writeInt(nowResult ? 1 : 0);
				return true;
			}
			// Codes not matched above go to Binder's default handling, which covers system codes
			// and reports the rest as unhandled.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IEzlinkService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.valnevel.ezlink.rcc.service.IEzlinkService";
			}

			@Override
			public void addVideoEncodeQ(byte[] data) throws RemoteException {
				// Both parcels are recycled in finally, so they return to the pool even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.valnevel.ezlink.rcc.service.IEzlinkService");
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_addVideoEncodeQ, _data, _reply, 0);
					// This rethrows on the client any exception the service side wrote into the
					// reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean playSound(String fileName, byte[] data)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.valnevel.ezlink.rcc.service.IEzlinkService");
					_data.writeString(fileName);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_playSound, _data, _reply, 0);
					_reply.readException();
					// A boolean travels as an int, and any nonzero value reads as true, so the 1
					// written by onTransact gives true.
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void registerCallback(IEzlinkCallback callback)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.valnevel.ezlink.rcc.service.IEzlinkService");
					// A null callback is sent as a null binder rather than failing on asBinder.
					_data.writeStrongBinder(callback != null ? callback
							.asBinder() : null);
					mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(IEzlinkCallback callback)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.valnevel.ezlink.rcc.service.IEzlinkService");
					_data.writeStrongBinder(callback != null ? callback
							.asBinder() : null);
					mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean sendProtocol(byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.valnevel.ezlink.rcc.service.IEzlinkService");
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_sendProtocol, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean Volume_Max(int Icmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.valnevel.ezlink.rcc.service.IEzlinkService");
					// The int is sent unchanged, and the service side reads it back with readInt.
					_data.writeInt(Icmd);
					mRemote.transact(TRANSACTION_Volume_Max, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean Volume_Now(int volume) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.valnevel.ezlink.rcc.service.IEzlinkService");
					_data.writeInt(volume);
					mRemote.transact(TRANSACTION_Volume_Now, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}

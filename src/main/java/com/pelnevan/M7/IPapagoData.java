/*
 * Binder interface for reading and setting a road name and a map byte buffer, and for sizing that
 * map. Stub is the receiving side: a service subclasses it, and onTransact unpacks each call and
 * hands it to the service's methods. Proxy is the sending side for a binder in another process,
 * while asInterface returns the local object itself when caller and service share a process. Both
 * sides must write and read each call's arguments and results in the same order.
 */
package com.pelnevan.M7;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Road name and map buffer service interface, in the form aidl generates.
 */
public interface IPapagoData extends IInterface {
	public String GetRoadName() throws RemoteException;

	public void SetRoadName(String str) throws RemoteException;

	public byte[] GetMap() throws RemoteException;

	public void SetMap(byte[] mdata) throws RemoteException;

	public void InitMap(int mapw, int maph) throws RemoteException;

	public static abstract class Stub extends Binder implements IPapagoData {
		private static final String DESCRIPTOR = "com.pelnevan.M7.IPapagoData";
		/**
		 * Codes run from 1 to 5 without gaps; onTransact's range check relies on that, so a new
		 * call needs the next number and a wider check.
		 */
		static final int TRANSACTION_GetRoadName = 1;
		static final int TRANSACTION_SetRoadName = 2;
		static final int TRANSACTION_GetMap = 3;
		static final int TRANSACTION_SetMap = 4;
		static final int TRANSACTION_InitMap = 5;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object from the same
			// process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IPapagoData asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IPapagoData) {
				return (IPapagoData) iin;
			}
			// With no local match, calls are wrapped for the remote binder.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Descriptor queries are answered before the range check.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_GetRoadName || code > TRANSACTION_InitMap) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a parcel whose interface token, written by request(), does not match.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_GetRoadName:
				String name = GetRoadName();
				reply.writeNoException();
				reply.writeString(name);
				break;
			case TRANSACTION_SetRoadName:
				SetRoadName(data.readString());
				reply.writeNoException();
				break;
			case TRANSACTION_GetMap:
				byte[] map = GetMap();
				reply.writeNoException();
				reply.writeByteArray(map);
				break;
			case TRANSACTION_SetMap:
				SetMap(data.createByteArray());
				reply.writeNoException();
				break;
			case TRANSACTION_InitMap:
				// Width is read first, matching the order in which Proxy.InitMap writes.
				int mapw = data.readInt();
				InitMap(mapw, data.readInt());
				reply.writeNoException();
				break;
			}
			return true;
		}

		private static class Proxy implements IPapagoData {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * The request parcel is always recycled; on success the caller reads and recycles the
			 * reply, and on failure it is recycled here and the error rethrown. readException
			 * rethrows any exception the service wrote.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private Parcel request() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public String GetRoadName() throws RemoteException {
				Parcel reply = call(TRANSACTION_GetRoadName, request());
				String name = reply.readString();
				reply.recycle();
				return name;
			}

			@Override
			public void SetRoadName(String str) throws RemoteException {
				Parcel data = request();
				data.writeString(str);
				call(TRANSACTION_SetRoadName, data).recycle();
			}

			@Override
			public byte[] GetMap() throws RemoteException {
				Parcel reply = call(TRANSACTION_GetMap, request());
				byte[] map = reply.createByteArray();
				reply.recycle();
				return map;
			}

			@Override
			public void SetMap(byte[] mdata) throws RemoteException {
				Parcel data = request();
				data.writeByteArray(mdata);
				call(TRANSACTION_SetMap, data).recycle();
			}

			@Override
			public void InitMap(int mapw, int maph) throws RemoteException {
				Parcel data = request();
				data.writeInt(mapw);
				data.writeInt(maph);
				call(TRANSACTION_InitMap, data).recycle();
			}
		}
	}
}

/*
 * Hands out reusable byte buffers and byte arrays from four bounded pools, all held by one lazily
 * created shared instance. The constructor pairs each pool with a factory that allocates at the
 * size stored in a field, and sets a limit on each pool. Callers take an object with a get method
 * and hand it back through the matching release method. A get that fails yields null.
 */
package com.esotericsoftware.kryonet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import nf.fr.eraasoft.pool.ObjectPool;
import nf.fr.eraasoft.pool.PoolException;
import nf.fr.eraasoft.pool.PoolSettings;
import nf.fr.eraasoft.pool.PoolableObjectBase;

public class PoolManager {
	private static PoolManager instance = null;
	int writeBufferSize = 16384;
	int objectBufferSize = 2048;
	/**
	 * 1024 * 256 gives 262144 bytes per image array.
	 */
	int imageArraySize = 1024 * 256;
	int audioArraySize = 160;
	
	PoolSettings<ByteBuffer> writeByteBufferPoolSettings = null;
	PoolSettings<ByteBuffer> objectByteBufferPoolSettings = null;
	PoolSettings<byte[]> imageByteArrayPoolSettings = null;
	PoolSettings<byte[]> audioByteArrayPoolSettings = null;
	
	ObjectPool<ByteBuffer> writeByteBufferPool = null;
	ObjectPool<ByteBuffer> objectByteBufferPool = null;
	ObjectPool<byte[]> imageByteArrayPool = null;
	ObjectPool<byte[]> audioByteArrayPool = null;
	
	private PoolManager(){
		// make reads writeBufferSize at each call, so a setter changes the size of buffers the
		// pool makes afterwards, not of buffers already made.
		writeByteBufferPoolSettings = new PoolSettings<ByteBuffer>(new PoolableObjectBase<ByteBuffer>() {
			@Override
			public ByteBuffer make() {
				return ByteBuffer.allocate(writeBufferSize);
			}
			// Clearing resets position to 0 and limit to capacity, so a reused buffer starts
			// empty. Its old bytes remain but are overwritten by later writes.
			@Override
			public void activate(ByteBuffer t) {
				((Buffer) t).clear();
			}
		});
		
		objectByteBufferPoolSettings = new PoolSettings<ByteBuffer>(new PoolableObjectBase<ByteBuffer>() {
			@Override
			public ByteBuffer make() {
				return ByteBuffer.allocate(objectBufferSize);
			}
			@Override
			public void activate(ByteBuffer t) {
				((Buffer) t).clear();
			}
		});
		
		imageByteArrayPoolSettings = new PoolSettings<byte[]>(new PoolableObjectBase<byte[]>() {
			@Override
			public byte[] make() {
				return new byte[imageArraySize];
			}
			// Arrays get no reset, so a reused array can still hold bytes from its last user.
			@Override
			public void activate(byte[] t) {
			}
		});
		
		audioByteArrayPoolSettings = new PoolSettings<byte[]>(new PoolableObjectBase<byte[]>() {
			@Override
			public byte[] make() {
				return new byte[audioArraySize];
			}
			@Override
			public void activate(byte[] t) {
			}
		});
		
		// The max set here for each pool is 2 write buffers, 4 object buffers, 10 image arrays and
		// 4 audio arrays.
		writeByteBufferPoolSettings.min(0).max(2);
		objectByteBufferPoolSettings.min(0).max(4);
		imageByteArrayPoolSettings.min(0).max(10);
		audioByteArrayPoolSettings.min(0).max(4);
		
		// Each pool is built only after its settings are complete, since pool() takes the limits
		// set just above.
		writeByteBufferPool = writeByteBufferPoolSettings.pool();
		objectByteBufferPool = objectByteBufferPoolSettings.pool();
		imageByteArrayPool = imageByteArrayPoolSettings.pool();
		audioByteArrayPool = audioByteArrayPoolSettings.pool();
	}
	
	/**
	 * Lazy creation, synchronized so that threads calling first at once share one manager.
	 */
	public static synchronized PoolManager getInstance(){
		if( instance == null ){
			instance = new PoolManager();
		}
		return instance;
	}
	
	public int getWriteBufferSize() {
		return writeBufferSize;
	}

	public void setWriteBufferSize(int writeBufferSize) {
		this.writeBufferSize = writeBufferSize;
	}

	public int getObjectBufferSize() {
		return objectBufferSize;
	}

	public void setObjectBufferSize(int objectBufferSize) {
		this.objectBufferSize = objectBufferSize;
	}

	public int getImageArraySize() {
		return imageArraySize;
	}

	public void setImageBufferSize(int imageArraySize) {
		this.imageArraySize = imageArraySize;
	}

	public int getAudioArraySize() {
		return audioArraySize;
	}

	public void setAudioBufferSize(int audioArraySize) {
		this.audioArraySize = audioArraySize;
	}

	public ByteBuffer getWriteByteBuffer(){
		ByteBuffer buffer = null;
		
		// On a PoolException the stack trace is printed and null is returned, so callers must
		// check for null before using the buffer.
		try {
			buffer = writeByteBufferPool.getObj();
		} catch (PoolException e) {
			e.printStackTrace();
		}
		
		return buffer;
	}
	
	public ByteBuffer getObjectByteBuffer(){
		ByteBuffer buffer = null;
		
		try {
			buffer = objectByteBufferPool.getObj();
		} catch (PoolException e) {
			e.printStackTrace();
		}
		
		return buffer;
	}
	
	public byte[] getImageByteArray(){
		byte[] buffer = null;
		
		try {
			buffer = imageByteArrayPool.getObj();
		} catch (PoolException e) {
			e.printStackTrace();
		}
		
		return buffer;
	}
	
	public byte[] getAudioByteArray(){
		byte[] buffer = null;
		
		try {
			buffer = audioByteArrayPool.getObj();
		} catch (PoolException e) {
			e.printStackTrace();
		}
		
		return buffer;
	}
	
	/**
	 * Return each object to the pool it came from. A buffer from another pool would mix sizes in
	 * this one.
	 */
	public void releaseWriteByteBuffer(ByteBuffer buffer){
		writeByteBufferPool.returnObj(buffer);
	}
	
	public void releaseObjectByteBuffer(ByteBuffer buffer){
		objectByteBufferPool.returnObj(buffer);
	}
	
	public void releaseImageByteArray(byte[] buffer){
		imageByteArrayPool.returnObj(buffer);
	}
	
	public void releaseAudioByteArray(byte[] buffer){
		audioByteArrayPool.returnObj(buffer);
	}
}

/*
 * Pools objects in a blocking queue: the constructor installs a LinkedBlockingQueue as the shared
 * queue and runs init, and getObj creates an object when none are queued and the total is below
 * max. It then waits up to maxWait seconds and activates the object before returning it.
 */
package nf.fr.eraasoft.pool.impl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nf.fr.eraasoft.pool.PoolException;
import nf.fr.eraasoft.pool.PoolSettings;
import nf.fr.eraasoft.pool.PoolableObject;

public abstract class BlockingQueueObjectPool<T> extends AbstractPool<T> {
	/**
	 * Same queue as the inherited field, typed so the timed poll is reachable.
	 */
	LinkedBlockingQueue<T> linkQueue;

	public BlockingQueueObjectPool(PoolableObject<T> poolableObject,
                                   PoolSettings<T> settings) {
		super(poolableObject, settings);
		/** 初始化队列 **/
		queue = new LinkedBlockingQueue<T>();
		linkQueue = (LinkedBlockingQueue) queue;

		try {
			// A PoolException from init is printed, not rethrown, so construction still completes.
			this.init();
		} catch (PoolException e) {
			e.printStackTrace();
		}

	}

	@Override
	public synchronized T getObj() throws PoolException {
		/**
		 * 满足条件 容器的大小为0，并且总数小于最大设定值， 就是在初始化条件可用对象为0的时候
		 **/
		if (this.queue.size() == 0 && this.totalSize.get() < this.settings.max()) {
			this.create();
		}
		try {
			/**
			 * LinkedBlockingQueue.poll(long timeout, TimeUnit unit) 超时则时
			 * 返回 null
			 **/
			T t = linkQueue.poll(this.settings.maxWait(),
					TimeUnit.SECONDS);
			if (t == null) {
				throw new PoolException("No object returned within " + this.settings.maxWait() + " s");
			}
			// 对象唤醒初始化
			poolableObject.activate(t);
			return t;
		} catch (InterruptedException e) {
			throw new PoolException(e);
		}
	}

}

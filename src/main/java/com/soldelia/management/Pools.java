/*
 * Fixed-capacity object pools. SimplePool keeps released objects in an array used as a stack, and
 * SynchronizedPool wraps the same operations in one lock for use across threads.
 */
package com.soldelia.management;

public final class Pools {

	private Pools() {
		/* do nothing - hiding constructor */
	}

	public interface Pool<T> {
		public T acquire();
		public boolean release(T instance);
	}

	public static class SimplePool<T> implements Pool<T> {

		private final Object[] mPool;

		private int mPoolSize;

		public SimplePool(int maxPoolSize) {
			if (maxPoolSize <= 0) {
				throw new IllegalArgumentException("The max pool size must be > 0");
			}
			mPool = new Object[maxPoolSize];
		}

		/**
		 * Pops the most recently released object and clears its slot, or returns null when the
		 * pool is empty.
		 */
		@SuppressWarnings("unchecked")
		public T acquire() {
			if (mPoolSize > 0) {
				T instance;
				final int lastPooledIndex = mPoolSize - 1;
				instance = (T) mPool[lastPooledIndex];
				mPool[lastPooledIndex] = null;
				mPoolSize--;
				return instance;
			}
			return null;
		}

		/**
		 * A duplicate, compared by reference through a linear scan, throws; a full pool returns
		 * false. Example: with capacity 2, release a and b, then releasing c returns false and
		 * acquire returns b.
		 */
		public boolean release(T instance) {
			if (isInPool(instance)) {
				throw new IllegalStateException("Already in the pool!");
			}
			if (mPoolSize < mPool.length) {
				mPool[mPoolSize] = instance;
				mPoolSize++;
				return true;
			}
			return false;
		}

		private boolean isInPool(T instance) {
			for (int i = 0; i < mPoolSize; i++) {
				if (mPool[i] == instance) {
					return true;
				}
			}
			return false;
		}
	}

	public static class SynchronizedPool<T> extends SimplePool<T> {

		private final Object mLock = new Object();

		public SynchronizedPool(int maxPoolSize) {
			super(maxPoolSize);
		}

		@Override
		public T acquire() {
			synchronized (mLock) {
				return super.acquire();
			}
		}

		@Override
		public boolean release(T element) {
			synchronized (mLock) {
				return super.release(element);
			}
		}
	}

}

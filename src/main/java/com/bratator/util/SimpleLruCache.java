/*
 * Keeps at most cacheSize entries in an access-ordered LinkedHashMap and drops the least recently
 * used entry after a put pushes the size past the limit. Both get and put hold the same write
 * lock, so all access is serialized.
 */
package com.bratator.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SimpleLruCache<K, V> {


	public SimpleLruCache(final int cacheSize) {
		cacheSize_ = cacheSize;

		// The third argument, true, selects access order, so each get moves its entry to the end
		// and the eldest entry is the least recently used one.
		cache_ = new LinkedHashMap<K, V>(16, (float) 0.75, true) {
			@Override
            protected boolean removeEldestEntry(final Map.Entry<K,V> eldest) {
                // With cacheSize 2, a third distinct put makes the size 3, so the eldest entry is
                // removed.
                return size() > cacheSize_;
            }
        };

		ReadWriteLock lock = new ReentrantReadWriteLock();
		readLock_ = lock.readLock();
		writeLock_ = lock.writeLock();
	}


	public V get(final K key) {
		// The write lock is needed even for reads, because a get in access order relinks the map's
		// entries.
		writeLock_.lock();
		try {
			return cache_.get(key);
		} finally {
			writeLock_.unlock();
		}
	}


	public V put(final K key, final V value) {
		writeLock_.lock();
		try {
			return cache_.put(key, value);
		} finally {
			writeLock_.unlock();
		}
	}


	private final LinkedHashMap<K, V> cache_;
	private final int cacheSize_;
	
	private Lock readLock_;
	private Lock writeLock_;
	
}

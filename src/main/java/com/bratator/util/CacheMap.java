/*
 * Keeps a hash map from keys to nodes behind one read/write lock, where each node stamps the
 * current millisecond time when it is created, read or overwritten. Inserting a new key bumps a
 * counter, and once that counter reaches evictPediod, put calls evict. evict snapshots the nodes,
 * sorts them oldest first, and removes enough of them to bring the size back toward maxUnits,
 * always sparing the key just inserted. Get and put totals are counted atomically through field
 * updaters, and clear resets them together with the map.
 */
package com.bratator.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * CacheMap.
 * 
 */
public class CacheMap<K, V>
{
  /**
   * Constructor.
   * 
   * @param maxUnits Measure of size for eviction algorithm. Each variant of use
   * of this value should be explained.
   * @param evictPediod Period in usage units to perform eviction. I.e. map size
   * would be checked against maxUnits each evictPediod number of usage units.
   */
  public CacheMap (int maxUnits, int evictPediod)
  {
    maxUnits_ = maxUnits;
    evictPediod_ = evictPediod;
    evictCount_ = 0;
    map_ = new HashMap<K, CacheMapNode<K, V>>();
    // Both locks come from the same ReentrantReadWriteLock, so lookups can share the read lock
    // while inserts, removals and evictions hold the exclusive write lock.
    ReadWriteLock l = new ReentrantReadWriteLock();
    readLock_ = l.readLock();
    writeLock_ = l.writeLock();
    countGets_ = 0;
    countPuts_ = 0;
  }
  
  /**
   * @param key
   * @return
   * @see java.util.Map#get(java.lang.Object)
   */
  public V get(final K key)
  {
    // The call is counted even when the key is absent.
    countGetsUpdater_.incrementAndGet(this);
    CacheMapNode<K, V> node;
    readLock_.lock();
    try
    {
      node = map_.get(key);
    }
    finally
    {
      readLock_.unlock();
    }
    // getValue touches the node after the read lock is released, so a read refreshes the entry's
    // age and makes it less likely to be evicted.
    return (node != null) ? node.getValue() : null;
  }

  /**
   * @param key
   * @param value
   * @see java.util.Map#put(java.lang.Object, java.lang.Object)
   */
  public void put(final K key, final V value)
  {
    // Each call is counted, whether it inserts a new key or overwrites an existing one.
    countPutsUpdater_.incrementAndGet(this);
    boolean needEvict = false;
    CacheMapNode<K, V> node;
    readLock_.lock();
    try
    {
      node = map_.get(key);
    }
    finally
    {
      readLock_.unlock();
    }
    // An existing key is updated in place on its node without the write lock; value_ and
    // timestamp_ are volatile so other threads see the change. Overwrites do not advance the
    // eviction period.
    if (node != null)
    {
      node.setValue(value);
    }
    else
    {
      node = new CacheMapNode<K, V> (key, value);
      writeLock_.lock();
      try
      {
        map_.put(key, node);
        // Only new keys count toward the period. With evictPediod 3, the third new key makes
        // evictCount_ 3, which triggers eviction and resets it to 0. A period of 0 or less
        // triggers on every new key.
        evictCount_++;
        if (evictCount_ >= evictPediod_)
        {
          needEvict = true;
          evictCount_ = 0;
        }
      }
      finally
      {
        writeLock_.unlock();
      }
    }
    // Eviction runs after the write lock is released, because evict takes the read lock and then
    // the write lock itself.
    if (needEvict)
    {
      evict(key);
    }
  }
  
  /**
   * @param key
   * @see java.util.Map#remove(java.lang.Object)
   */
  public void remove(final K key)
  {
    writeLock_.lock();
    try
    {
      map_.remove(key);
    }
    finally
    {
      writeLock_.unlock();
    }
  }

  /**
   * Clears (and evict counter).
   */
  public void clear()
  {
    writeLock_.lock();
    try
    {
      map_.clear();
      evictCount_ = 0;
    }
    finally
    {
      writeLock_.unlock();
    }
    // The counters are reset with plain writes after the map lock is released, so a concurrent get
    // or put may be counted just after the reset.
    countGets_ = 0;
    countPuts_ = 0;
  }
  
  public int countGets()
  { return countGets_; }
  
  public int countPuts()
  { return countPuts_; }
    
  private void evict(final K keptKey)
  { 
    // Removes the oldest entries beyond maxUnits, never removing keptKey. For example, with 105
    // entries and maxUnits 100, the five oldest are chosen; if keptKey is among them, only four
    // are removed.
    int redundantSize = 0;
    List<CacheMapNode<K, V>> nodes = new ArrayList<CacheMapNode<K, V>>();
    readLock_.lock();
    try
    {
      redundantSize = map_.size() - maxUnits_;
      // The return inside try still passes through finally, so the read lock is released when no
      // trimming is needed.
      if (redundantSize <= 0)
        return;
       
      // The nodes are copied so they can be sorted without holding any lock; the map may change
      // before the write lock is taken.
      nodes.addAll(map_.values());
    }
    finally
    {
      readLock_.unlock();
    }
    // The snapshot is sorted outside any lock. Access times are captured once and nodes are
    // ordered by age relative to now, so the oldest come first.
    final Map<CacheMapNode<K, V>, Integer> stamps = new HashMap<CacheMapNode<K, V>, Integer>();
    // Other threads keep touching nodes while the sort runs, so each stamp is read once here. That
    // keeps the comparator consistent for the whole sort.
    for (CacheMapNode<K, V> n : nodes)
      stamps.put(n, n.timestamp_);
    // The clock is masked to 31 bits in the same way as touch, so now and the stamps are on the
    // same scale.
    final int now = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
    Collections.sort(nodes, new Comparator<CacheMapNode<K, V>>()
    {
      public int compare(CacheMapNode<K, V> a, CacheMapNode<K, V> b)
      {
        // Masking the difference keeps ages non-negative across the 31-bit wrap. For example, now
        // 10 and stamp 0x7FFFFFF0 give 26 ms, not a negative number.
        int x = (now - stamps.get(a)) & 0x7FFFFFFF;
        int y = (now - stamps.get(b)) & 0x7FFFFFFF;
        // A larger age sorts first, so the first redundantSize nodes are the least recently
        // touched.
        return x > y ? -1 : (x < y ? 1 : 0);
      }
    });
    writeLock_.lock();
    try
    {
      // Removal goes by key, so a key already removed by another thread is simply not found.
      for (int i = 0; i < redundantSize; i++)
      {
        CacheMapNode<K, V> node = nodes.get(i);
        K key = node.getKey();
        // This is a null-safe equality test against keptKey.
        if (key == null ? keptKey != null : !key.equals(keptKey))
          map_.remove(key);
      }
    }
    finally
    {
      writeLock_.unlock();
    }
  }
    
  /**
   * CacheMapNode.
   * 
   */
  private static class CacheMapNode<K, V> implements Comparable<CacheMapNode<K, V>>
  {
    /**
     * Constructor.
     * 
     * @param key
     * @param value
     */
    public CacheMapNode (K key, V value)
    {
      key_ = key;
      value_ = value;
      // Creating a node counts as an access, so a fresh entry starts with the newest stamp.
      touch();
    }
    
    public K getKey()
    { return key_; }
    
    public V getValue()
    {
      // Every read refreshes the stamp that evict sorts on.
      touch();
      return value_;
    }
    
    public void setValue(V value)
    { 
      value_ = value;
      touch();
    }
    
    /**
     *  Compares nodes by accessed time.
     *  
     * @param n
     * @return
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(CacheMapNode<K, V> n)
    { return timestamp_ - n.timestamp_; }
    
    /**
     * The mask keeps stamps non-negative ints that wrap every 2^31 ms.
     */
    private void touch()
    { timestamp_ = (int) (System.currentTimeMillis() & 0x7FFFFFFF); }
    
    private K key_;
    /**
     * This is written by setValue without the write lock, so it is volatile to make overwrites
     * visible to readers.
     */
    private volatile V value_;
    /**
     * This is written by touch from reader threads outside the write lock.
     */
    private volatile int timestamp_;
  }
  
  private int maxUnits_;
  private int evictPediod_;
  private int evictCount_;
  private Map<K, CacheMapNode<K, V>> map_;
  private final Lock readLock_;
  private final Lock writeLock_;
  /**
   * AtomicIntegerFieldUpdater requires a volatile int field. The updaters below increment it, and
   * countGets reads it directly.
   */
  private volatile int countGets_;
  private volatile int countPuts_;
  /**
   * Looks up the field by name through reflection, so renaming countGets_ or countPuts_ breaks
   * class initialization.
   */
  private static final AtomicIntegerFieldUpdater<CacheMap> countGetsUpdater_ =
    AtomicIntegerFieldUpdater.newUpdater(CacheMap.class, "countGets_");
  private static final AtomicIntegerFieldUpdater<CacheMap> countPutsUpdater_ =
    AtomicIntegerFieldUpdater.newUpdater(CacheMap.class, "countPuts_");
}

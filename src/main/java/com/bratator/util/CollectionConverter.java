package com.bratator.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * CollectionConverter.
 */
public abstract class CollectionConverter<V, E> extends AbstractCollection<V>
{
  public CollectionConverter (final Collection<E> base)
  { base_ = base; }

  /**
   * Values failing isSuitable are dropped and reported as false. Others are stored in base after
   * conversion by extract.
   */
  public boolean add(V o)
  {
    return isSuitable(o) ? base_.add(extract(o)) : false;
  }

  /**
   * Returns true only if every element was added. It keeps going after a rejection.
   */
  public boolean addAll(final Collection<? extends V> collection)
  {
    boolean ret = true;

    for (V v : collection)
    {
      ret &= add(v);
    }
    return ret;
  }

  /** returns {@link #base_} collection iterator, so it iterates over the
   * converted (base) elements rather than the added ones
   */
  public Iterator iterator()
  { return base_.iterator(); }

  public int size()
  { return base_.size(); }

  protected abstract E extract(V value);

  protected boolean isSuitable(final V v)
  { return true; }

  protected Collection<E> base_;
}

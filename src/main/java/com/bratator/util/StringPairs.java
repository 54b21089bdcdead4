/*
 * An ordered list of string pairs whose backing list is created on the first add; a null list and
 * an empty list both count as empty. Pairs compare by both strings, and either string may be null.
 * addUniquePair rejects a duplicate with a linear scan.
 */
package com.bratator.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The pairs collection.
 */
public class StringPairs implements Serializable {

  public static class Pair implements Serializable {

    public Pair(String first, String second) {
      first_ = first;
      second_ = second;
    }

    public String first() {
      return first_;
    }

    public String second() {
      return second_;
    }

    @Override
    public int hashCode() {
      // 0 marks a hash not yet computed, so the result is cached after the first call. The field
      // is transient, so it is rebuilt on first use after deserialization. A null part adds
      // nothing to the hash.
      if (hashcode_ == 0) {
        int result = 17;
        if (first_ != null) result = 37 * result + first_.hashCode();
        if (second_ != null) result = 37 * result + second_.hashCode();
        hashcode_ = result;
      }
      return hashcode_;
    }

    @Override
    public boolean equals(Object obj) {
      Pair that = (Pair) obj;
      return Strings.equalStrings(first_, that.first_) && Strings.equalStrings(second_, that.second_);
    }

    private String first_;
    private String second_;
    private transient int hashcode_;
  }

  /**
   * Конструктор по умолчанию.
   */
  public StringPairs() {
  }

  /**
   * Констрктор копирования.
   */
  public StringPairs(StringPairs that) {
    // The private constructor copies the list, so the two objects never share it; the Pair objects
    // themselves are shared, and Pair has no setters.
    this(that.pairs_);
  }

  /**
   * Удобный конструктор для одной пары.
   */
  public StringPairs(String first, String second) {
    addPair(first, second);
  }

  private StringPairs(ArrayList<Pair> pairs) {
    pairs_ = (pairs != null) ? new ArrayList<Pair>(pairs) : null;
  }

  public boolean isEmpty() {
    return (pairs_ == null || pairs_.isEmpty());
  }

  public boolean hasContent() {
    return ! isEmpty();
  }

  /**
   * @return итератор пар строк в виде <strong>Pair</strong>
   */
  public Iterator<Pair> pairs() {
    return (pairs_ != null) ? pairs_.iterator() : Collections.EMPTY_LIST.iterator();
  }

  public void addPair(String first, String second) {
    if (pairs_ == null) {
      pairs_ = new ArrayList<Pair>();
    }
    pairs_.add(new Pair(first, second));
  }

  /**
   * Добавляет пару уникальных строк. Если такая пара уже существует, то не повторяет
   * добавление.
   */
  public void addUniquePair(String first, String second) {
    if (pairs_ == null) {
      pairs_ = new ArrayList<Pair>();
    }
    Pair pair = new Pair(first, second);
    // contains uses Pair.equals, so each call makes one pass over the list.
    if (! pairs_.contains(pair)) pairs_.add(pair);
  }

  /**
   * The pairs list. If null, then none pairs.
   */
  private ArrayList<Pair> pairs_;
}

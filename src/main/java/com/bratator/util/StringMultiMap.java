package com.bratator.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Класс набора множеств строк. */
public class StringMultiMap implements Cloneable {

  /** Отображение. */
  private HashMap<String,HashSet<String>> map_;

  //
  // Конструкторы
  //

  /** Создаёт набор множеств строк. */
  public StringMultiMap() {
    this(new HashMap());
  }

  /** Создаёт набор множеств строк. */
  private StringMultiMap(HashMap map) {
    map_ = map;
  }

  //
  // Методы
  //

  /** Добавляет пару (строка, значение) в набор множеств строк. */
  public void add(String key, String value) {
    // The set is created on the first value for a key, so a key is never stored with an empty set.
    // Duplicate values collapse.
    HashSet<String> set = map_.get(key);
    if (set == null) {
      map_.put(key, set = new HashSet<String>());
    }
    set.add(value);
  }

  /** Возвращает итератор ключей. */
  public Iterator<String> keys() {
    return map_.keySet().iterator();
  }

  /** Возвращает множество значений для ключа или null. */
  public Set<String> get(String key) {
    // Returns the stored set itself, so changes through it change this map. Returns null for an
    // unknown key.
    return map_.get(key);
  }

  /** Возвращает итератор значений для ключа или null. */
  public Iterator<String> getIterator(String key) {
    Set<String> set = get(key);
    if (set == null) return null;
    return set.iterator();
  }

  /** Возвращает <strong>true</strong> если набор множеств строк пуст. */
  public boolean isEmpty() {
    return map_.isEmpty();
  }

  //
  // Cloneable
  //

  /** Создаёт полную копию. */
  public Object clone(){
     // Each set is cloned, so adding values to the copy leaves the original's sets unchanged. The
     // strings themselves are shared.
     HashMap map = new HashMap();
     Iterator i = map_.entrySet().iterator();
     while(i.hasNext()){
        Map.Entry entry = (Map.Entry)i.next();
        String key  = (String)entry.getKey();
        HashSet set = (HashSet)entry.getValue();
        map.put(key, set.clone());
     }

     return new StringMultiMap(map);
  }

} // class StringMultiMap

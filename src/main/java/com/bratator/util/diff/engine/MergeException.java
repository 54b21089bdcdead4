package com.bratator.util.diff.engine;

/**
  * Исключительные ситуации на стадии слияния. 
  */
public class MergeException extends Exception {

  /**
   * Checked exception, so merge callers must handle or declare it.
   */
  public MergeException () { super (); }
  public MergeException (String str) { super (str); }
}

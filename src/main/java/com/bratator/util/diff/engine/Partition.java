package com.bratator.util.diff.engine;

/**
  * Разбиение строк на равный фрагмент и две несбалансированные части
  */
public class Partition {

  public int xmid;
  public int ymid = 0; // center point
  public boolean lo_minimal; // true if left is minimal
  public boolean hi_minimal; // true if right is minimal

  /**
   * Fields are public and start at zero or false.
   */
  public Partition() {
    xmid = 0;
    hi_minimal = lo_minimal = false;
    }
  };

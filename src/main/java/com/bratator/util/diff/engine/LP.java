package com.bratator.util.diff.engine;

 /**
   * Line pointer
   */
public class LP
{
  /**
   * Cursor into a CharPointer array that may be shared. at, set_at and the increments are relative
   * to m_nIndex.
   */
  private CharPointer[] m_pInt;
  private int m_nIndex;

  public LP() { m_nIndex = 0; } ;

  void inc() { m_nIndex++; };
  CharPointer post_inc() {
	  return m_pInt[m_nIndex++];
  };
  /**
   * pre_inc advances and then reads. post_inc reads and then advances.
   */
  CharPointer pre_inc() {
	  return m_pInt[++m_nIndex];
  };

  void dec() { m_nIndex--; }
  void inc(int n) { m_nIndex += n; }
  void dec(int n) { m_nIndex -= n; }

  public LP(CharPointer[] pInt, int nInd) { set ( pInt, nInd); }
  public LP(CharPointer[] pInt) { set(pInt, 0); }
  public LP(LP xLP) {
    m_nIndex = xLP.index();
    m_pInt = xLP.pointer();
  }

  public void set(CharPointer[] pInt, int nInd)
    { m_pInt = pInt; m_nIndex = nInd; }
  public void set(CharPointer[] pInt) { m_pInt = pInt; m_nIndex = 0; }
  public void set(LP l) { set(l.pointer(), l.index()); }

  CharPointer at(int nInd) { return m_pInt[m_nIndex+nInd]; }
  CharPointer set_at(int nInd, CharPointer c) {
    return m_pInt[m_nIndex+nInd] = new CharPointer(c);
  }

  /**
   * n must be at least the current length. Entries are copied into the new array, and the index is
   * kept. Other LP objects keep the old array.
   */
  void grow(int n)
  {
    CharPointer[] big = new CharPointer[n];
    for ( int i = 0; i < m_pInt.length; i ++ )
      big[i] = new CharPointer(m_pInt[i]);
    m_pInt = big;
  }

  CharPointer[] pointer() { return m_pInt; }
  int index() { return m_nIndex; }
};

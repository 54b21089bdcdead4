/*
 * Cursor over an array of CharPointer lines, with index-relative access and C-style increments.
 * Copies share the array but keep their own index.
 */
package com.bratator.util.diff.engine;

 /**
   * Line pointer
   */
public class LP
{
  private CharPointer[] m_pLines;
  private int m_nIndex;

  public LP() { m_nIndex = 0; } ;

  void inc() { m_nIndex++; };
  CharPointer post_inc() {
	  return m_pLines[m_nIndex++];
  };
  CharPointer pre_inc() {
	  return m_pLines[++m_nIndex];
  };

  void dec() { m_nIndex--; }
  void inc(int n) { m_nIndex += n; }
  void dec(int n) { m_nIndex -= n; }

  public LP(CharPointer[] pLines, int nInd) { set ( pLines, nInd); }
  public LP(CharPointer[] pLines) { set(pLines, 0); }
  public LP(LP xLP) {
    m_nIndex = xLP.index();
    m_pLines = xLP.pointer();
  }

  public void set(CharPointer[] pLines, int nInd)
    { m_pLines = pLines; m_nIndex = nInd; }
  public void set(CharPointer[] pLines) { m_pLines = pLines; m_nIndex = 0; }
  public void set(LP l) { set(l.pointer(), l.index()); }

  CharPointer at(int nInd) { return m_pLines[m_nIndex+nInd]; }
  /**
   * Stores a copy of c, not c itself, and returns that copy.
   */
  CharPointer set_at(int nInd, CharPointer c) {
    return m_pLines[m_nIndex+nInd] = new CharPointer(c);
  }

  /**
   * Replaces the array with one of length n holding copies of the old entries. n must be at least
   * the old length, later slots stay null, and the index is kept.
   */
  void grow(int n)
  {
    CharPointer[] big = new CharPointer[n];
    for ( int i = 0; i < m_pLines.length; i ++ )
      big[i] = new CharPointer(m_pLines[i]);
    m_pLines = big;
  }

  CharPointer[] pointer() { return m_pLines; }
  int index() { return m_nIndex; }
};

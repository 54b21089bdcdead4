/*
 * Fixed location of the encodings list file: sibermerge.enc in the user's home directory, used
 * whenever callers pass no path.
 */
package com.bratator.util.diff.encodings;

public class Const
{
  public static final String DEFAULT_FILE_NAME = "sibermerge.enc";

  public static final String HOME_DIRECTORY = System.getProperty ("user.home");

  public static final String DEFAULT_PATH = HOME_DIRECTORY
    + System.getProperty ("file.separator") + DEFAULT_FILE_NAME;
}

/*
 * Flags that choose how FilteredString filters and rewrites a line before comparing it.
 */
package com.bratator.util.diff.engine;

public interface IStringCmpProfile {

    public boolean isIgnoreCase();
    public boolean isIgnoreAllSpaces();
    public boolean isIgnoreSpaceChange();
    public boolean isSubstitutuionsEnabled();
}

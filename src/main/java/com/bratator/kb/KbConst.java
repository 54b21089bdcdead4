/*
 * Groups Integer constants for annotation scopes and navigation modes in nested interfaces.
 */
package com.bratator.kb;

public interface KbConst
{
	interface AnnotationScope
    {
        Integer PERSONAL = 1;
        Integer LOCAL = 2;
        Integer GLOBAL = 3;
        Integer BOOKMARK = 100;
    }

    interface NavigationMode
    {
        Integer BROWSING = 1;
        Integer PERFORMANCE = 2;
    }
}

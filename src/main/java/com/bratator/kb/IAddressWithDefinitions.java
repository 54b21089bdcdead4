/*
 * An address that also exposes inclusion and exclusion strings and an absolute flag.
 */
package com.bratator.kb;

public interface IAddressWithDefinitions extends IAddress{
    String getInclusion();
    String getExclusion();
    boolean isAbsolute();
}

/*
 * A topic item that adds info type and variant codes, a URL, and front and IPD flags.
 */
package com.bratator.kb;

public interface IKbTopic extends IKbItem {
    public String getInfoType();

    public String getInfoTypeVariant();

    public String getUrl();

    public boolean isFront();

    public boolean isIpd();
}

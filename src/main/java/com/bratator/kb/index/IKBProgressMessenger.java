/*
 * Reports progress as a total topic count plus single-step increments.
 */
package com.bratator.kb.index;

public interface IKBProgressMessenger {
    void setTotalTopicsCount(int count);
    void incrementProgress();
}

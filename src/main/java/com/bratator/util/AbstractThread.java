package com.bratator.util;

import java.util.HashMap;
import java.util.Map;

/**
 * An abstract class to simplify the work with threads:
 * It autmatically sets thread name in the format:
 * group-N
 * where group is a name of ThreadGroup specified by a user (or "UNNAMED" if a
 * user name is null).
 */
public abstract class AbstractThread extends Thread
{
    /**
     * A null group becomes "UNNAMED". Threads with the same group name share one ThreadGroup and
     * are named "group-N" with N counting from 1.
     */
    public AbstractThread(String group) {
        super(getGroup(group), generateNameForThread(group));
    }

    /**
     * The lock keeps two threads from creating two ThreadGroups with the same name.
     */
    private static ThreadGroup getGroup(String group) {
        if (group == null) {
            group = UNNAMED;
        }

        synchronized(threadsMutex_) {
            ThreadGroup tg = (ThreadGroup)threadsGroups_.get(group);
            if (tg == null) {
                tg = new ThreadGroup(group);
                threadsGroups_.put(group, tg);
            }

            return tg;
        }
    }

    private static String generateNameForThread(String group) {
        // Resolves a null group to "UNNAMED" before the counter is looked up; for example, the
        // third thread of group "io" is named "io-3".
        ThreadGroup tg = getGroup(group);
        group = tg.getName();

        int i;
        synchronized(threadsMutex_) {
            Integer count = (Integer)threadsCounters_.get(group);
            if (count == null) {
                count = new Integer(0);
            }

            i = count.intValue() + 1;
            count = new Integer(i);
            threadsCounters_.put(group, count);
        }

        return group + "-" + i;
    }

    /**
     * Final, so subclasses put their work in runInternal.
     */
    public final void run() {
        runInternal();
    }

    protected abstract void runInternal();

    private final static Object threadsMutex_ = new Object();
    private final static Map threadsCounters_ = new HashMap();
    private final static Map threadsGroups_ = new HashMap();
    private static final String UNNAMED = "UNNAMED";
}

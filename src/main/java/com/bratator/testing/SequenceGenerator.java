/*
 * Hands out named counters, unique id strings and timestamps through static methods that forward
 * to the one generator held in generator_. Two generators share an interface: the one assigned
 * counts per name in a locked map, returns a fresh java.rmi UID string per id and reads the system
 * clock, while the other builds ids from a fixed prefix plus a counter and advances a stored start
 * time by one second per timestamp. Both count through getNext, which starts each name at 0.
 */
package com.bratator.testing;

import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Map;

/**
 * The class is a hub using which we can test enity-set on scenarios maintained via non-deterministic data.
 *
 */
public class SequenceGenerator {

    private SequenceGenerator() {

    }

    public static int getNextInt(final String intName) {
        return generator_.getNextInt(intName);
    }

    public static String getNextUid(final String uidName) {
        return generator_.getNextUid(uidName);
    }

    public static long getTimestamp(final boolean readonly) {
        return generator_.getTimestamp(readonly);
    }

    public static void getIdSnapshot(final Map<String, Integer> counterBased) {
        generator_.getIdSnapshot(counterBased);
    }

    /**
     * Common interface for TestingGenerator and UidGeneratorImpl
     */
    private interface IUidGenerator {
        int getNextInt(String intName);
        String getNextUid(String uidName);
        long getTimestamp(boolean readonly);
        void getIdSnapshot(Map<String, Integer> counterBased);
    }

    /**
     * Returns 0 on the first call for a name and the previous value plus one after that; once the
     * stored value is Integer.MAX_VALUE the addition wraps negative and the count restarts at 0.
     * Callers must hold the map's lock, since HashMap is not thread-safe.
     */
    private static int getNext(final String name, final Map<String, Integer> map) {
        Integer value = map.get(name);
        if (value == null) {
            value = 0;
        } else {
            int i = value + 1;
            if (i < 0 || i > Integer.MAX_VALUE) {
                i = 0;
            }
            value = i;
        }
        map.put(name, value);
        return value;
    }

    private static class TestingGenerator implements IUidGenerator {

        private static final int SECOND = 1000;
        private String testUid_;
        private long testStartTime_;
        private final Map<String, Integer> counterBased_;

        TestingGenerator(final String testUid, final long testStartTime) {
            testUid_ = testUid;
            testStartTime_ =  testStartTime;
            counterBased_ =  new HashMap<String, Integer> ();
        }

        @Override
        public int getNextInt(final String intName)
        {
            synchronized (counterBased_) {
                return getNext(intName, counterBased_);
            }
        }

        @Override
        public String getNextUid(final String uidName) {
            synchronized (counterBased_) {
                // For example, when the counter for uidName reaches 26 the id ends in "1a".
                return testUid_ + Integer.toHexString(
                        getNext(uidName, counterBased_));
            }
        }

        @Override
        public long getTimestamp(final boolean readonly) {
            // A read-only call returns the stored time unchanged; any other call first moves it
            // forward 1000 ms, so successive writes get distinct, increasing times.
            if (!readonly) {
                testStartTime_ = testStartTime_ + SECOND;
            }
            return testStartTime_;
        }

        @Override
        public void getIdSnapshot(final Map<String, Integer> counterBased) {
           synchronized (counterBased_) {
               counterBased.putAll(counterBased_);
           }
        }
    }

    private static class UidGeneratorImpl implements IUidGenerator {

        @Override
        public int getNextInt(final String intName) {
            synchronized (counterBased_) {
                return getNext(intName, counterBased_);
            }
        }


        @Override
        public String getNextUid(final String uidName) {
            return new UID().toString();
        }


        @Override
        public long getTimestamp(final boolean readonly) {
            return System.currentTimeMillis();
        }

        public void getIdSnapshot(final Map<String, Integer> counterBased) { }

        private final Map<String, Integer> counterBased_ = new HashMap<String, Integer>();
    }

    private static final UidGeneratorImpl UID_GENERATOR = new UidGeneratorImpl();
    private static IUidGenerator generator_ = UID_GENERATOR;
}

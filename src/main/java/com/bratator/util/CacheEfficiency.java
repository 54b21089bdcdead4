package com.bratator.util;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The class measures how efficient a cache is, i.e. how many hits or misses hits were done
 * without taking into attention how quick misses were resolved
 *
 */
public class CacheEfficiency {

    /**
     * The BigInteger totals cannot overflow; the long fields hold counts not yet folded into them.
     */
    public CacheEfficiency(final String name) {
        name_ = name;
        hits_ = 0L;
        misses_ = 0L;
        totalHits_ = new BigInteger("0");
        totalMisses_ = new BigInteger("0");
    }

    /**
     * Accumulate 1 more cache hit once a call of this method is done
     */
    public void hit() {
        hit(1);
    }

    /**
     *  Accumulate n cache hits
     * @param i
     */
    public void hit(final int i) {
        // Folds the counts into the totals before the long would reach Long.MAX_VALUE.
        if ((hits_ + i) >= Long.MAX_VALUE) {
            accumulateCounters();
        }
        hits_ = hits_ + i;
    }

    /**
     *  Accumulate 1 more cache miss once a call of this method is done
     */
    public void miss() {
        miss(1);
    }

    public void miss(final int i) {
        if ((misses_ + i) >= Long.MAX_VALUE) {
            accumulateCounters();
        }
        misses_ = misses_ + i;
    }

    /**
     * Dump current cache efficiency to the specified output stream
     * @param out
     */
    public void dumpEfficienty(final PrintStream out) {

        // Folds the pending counts first so the report includes them.
        accumulateCounters();

        final BigDecimal hits = new BigDecimal(totalHits_);
        final BigDecimal hitsPlusMisses = hits.add(new BigDecimal(totalMisses_));

        out.println(name_);

        // Both sides have scale 0, so equals, which also compares scale, matches an empty total
        // and avoids dividing by zero.
        if (hitsPlusMisses.equals(BigDecimal.valueOf(0))) {
            out.println("  effeciency: no data to calculate from");
        }else{

            // Hits over all lookups to 3 decimals, rounded down: 2 hits and 1 miss print 0.666.
            final BigDecimal efficiency = hits.divide(hitsPlusMisses, 3,
                    BigDecimal.ROUND_FLOOR);
            out.println("  effeciency: " + efficiency);
            out.println("  misses/hits: " + totalMisses_ + " / " + totalHits_);
        }

    }


    private void accumulateCounters() {
        totalHits_ = totalHits_.add(new BigInteger(Long.toString(hits_)));
        totalMisses_ = totalMisses_.add(new BigInteger(Long.toString(misses_)));
        hits_ = 0;
        misses_ = 0;
    }

    private final String name_;
    private long hits_;
    private long misses_;
    private BigInteger totalHits_;
    private BigInteger totalMisses_;

    private static final long MAX_VALUE = Long.MAX_VALUE;
}

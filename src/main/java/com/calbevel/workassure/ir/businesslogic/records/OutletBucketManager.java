package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one counting bucket per outlet number and collects the outlets
 * with too few records.
 */
final class OutletBucketManager
{

    /**
     * Singleton instance.
     */
    private static OutletBucketManager instance = null;

    /**
     * List of all buckets.
     */
    private List buckets;

    /**
     * Constant: Outlet number key.
     */
    private static final String OUTLET_NUM_KEY = "OutletNum";

    /**
     * Private constructor initializing the list of buckets.
     */
    private OutletBucketManager()
    {
        buckets = new ArrayList();
    }

    /**
     * Static getter, which automatically creates an instance, if necessary.
     * 
     * @return The unique instance.
     */
    public static OutletBucketManager getInstance()
    {
        /*
         * Singleton design pattern.
         */
        if (null == instance)
        {
            instance = new OutletBucketManager();
        }

        return instance;
    }

    /**
     * Collect the outlets, which have not full quantity of read records.
     * 
     * @param highestCbasNumber
     *                Highest outlet number; one bucket is kept for each
     *                number from 0 up to it.
     * @param minimumOutletCount
     *                Minimal count of records in every bucket.
     * @param outletZeroMode
     *                Shall outlet 0 be included?
     * @param allRecords
     *                All records received.
     * @return List of outlets, where the amount of records is below the
     *         threshold. The counter of every entry shows, how many records
     *         have been read in each outlet.
     */
    public final List collectOutlets(final int highestCbasNumber, final int minimumOutletCount,
            final boolean outletZeroMode, final List allRecords)
    {
        List result = null;
        int bucketIndex;

        /*
         * Preparation of the list of buckets.
         */
        if (buckets.size() != highestCbasNumber + 1)
        {
            // Buckets are rebuilt only when the outlet range changes; for example
            // highestCbasNumber 4 gives five buckets named "0" to "4".
            buckets.clear();
            for (bucketIndex = 0; bucketIndex < highestCbasNumber + 1; bucketIndex++)
            {
                buckets.add(new CountedText(Integer.toString(bucketIndex)));
            }
        }
        else
        {
            for (Iterator i = buckets.iterator(); i.hasNext();)
            {
                CountedText cbas = (CountedText) i.next();

                // For the same range, the existing buckets are reused and only their counts are
                // zeroed.
                cbas.resetCount();
            }
        }

        /*
         * Filling of the buckets with the current records.
         */
        for (Iterator i = allRecords.iterator(); i.hasNext();)
        {
            Lookup nm = (Lookup) i.next();
            int valStrId = StringUtils.toIntOrZero(nm.getValue(OUTLET_NUM_KEY));

            // Records whose outlet number lies outside 0..highestCbasNumber are not counted.
            if (valStrId >= 0 && valStrId < buckets.size())
            {
                CountedText cbas = ((CountedText) buckets.get(valStrId));
                cbas.increment();
            }
        }

        /*
         * Selection of the sparsely filled buckets.
         */
        result = new ArrayList();
        for (bucketIndex = 0; bucketIndex < buckets.size(); bucketIndex++)
        {
            // Outlet 0 is selected by outletZeroMode alone, whatever its count. Any other outlet
            // is selected when its count is below the minimum; for example, minimum 3 with count 2
            // selects it.
            if (((bucketIndex == 0) && outletZeroMode) || ((bucketIndex > 0)
                   && ((CountedText) buckets.get(bucketIndex)).getCount() < minimumOutletCount))
            {
                // The shared bucket objects themselves are returned, so the next call resets the
                // counts seen by the caller.
                result.add(buckets.get(bucketIndex));
            }
        }

        return result;
    }
}

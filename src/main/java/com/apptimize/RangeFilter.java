/*
 * Maps each experiment to whether the bucket stored by setBounds falls inside any of its bucket
 * ranges; a false value from peek makes every experiment map to false.
 */
package com.apptimize;

class RangeFilter extends StateStack<ExperimentNode, Boolean> {
    private BucketInfo bucketInfo;

    public RangeFilter() {
        super(ExperimentNode.class, true);
    }

    @Override
    protected Boolean convert(ExperimentNode experiment) {
        boolean found = peek();

        for (BucketRange range: experiment.getBucketRanges().getItems()) {
            if (found) {
                // Start is inclusive and end exclusive, so bucket 10 matches a range from 5 to 11
                // but not one from 5 to 10.
                if (BucketInfo.getBucket(bucketInfo) >= range.getBucketStart()
                        && BucketInfo.getBucket(bucketInfo) < range.getBucketEnd()) {
                    return true;
                }
            }
        }

        return false;
    }

    static BucketInfo setBounds(RangeFilter filter, BucketInfo bucketInfo) {
        filter.bucketInfo = bucketInfo;
        return bucketInfo;
    }
}

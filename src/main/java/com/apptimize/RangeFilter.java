package com.apptimize;

class RangeFilter extends StateStack<Experiment2, Boolean> {
    private BucketInfo bounds;

    public RangeFilter() {
        super(Experiment2.class, true);
    }

    @Override
    protected Boolean convert(Experiment2 participants) {
        final int mode = ApptimizeEvent.mode;
        boolean found = peek();

        for (Experiment experiment: participants.getGroup().getItems()) {
            if (found) {
                if (BucketInfo.getBucket(bounds) >= experiment.getBucketStart()
                        && BucketInfo.getBucket(bounds) < experiment.getBucketEnd()) {
                    return true;
                }
            }
            if (mode != 0) {
                break;
            }
        }

        return false;
    }

    static BucketInfo setBounds(RangeFilter filter, BucketInfo bounds) {
        filter.bounds = bounds;
        return bounds;
    }
}

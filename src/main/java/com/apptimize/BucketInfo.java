package com.apptimize;

/**
 * Walks the rule tree like CompositeRuleVisitor and keeps the device's bucket in the configuration
 * layer (ExperimentConfig) being walked; RangeFilter reads it.
 */
class BucketInfo extends CompositeRuleVisitor {
    private final String hexValue;
    private final String textValue;
    private int bucket = -1;

    BucketInfo(String hexValue, String textValue, Visitor visitor) {
        super(visitor);
        this.hexValue = hexValue;
        this.textValue = textValue;
    }

    @Override
    public void visit(RuleNode variant) {
        if (variant instanceof ExperimentConfig) {
            Integer hashed = ((ExperimentConfig) variant).hashBucket(hexValue, textValue);
            bucket = hashed != null ? hashed : -1;
        }
        super.visit(variant);
    }

    static int getBucket(BucketInfo info) {
        return info.bucket;
    }
}

package com.apptimize;

final class LongParser implements Parser<Long> {

    @Override
    public Long parse(String variablePath) {
        return Long.valueOf(variablePath);
    }
}

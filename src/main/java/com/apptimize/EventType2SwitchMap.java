package com.apptimize;

class EventType2SwitchMap {
    static final int[] ordinalMap = new int[EventType2.values().length];

    static {
        try {
            ordinalMap[EventType2.c.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[EventType2.g.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            ordinalMap[EventType2.a.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            ordinalMap[EventType2.b.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            ordinalMap[EventType2.e.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            ordinalMap[EventType2.f.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
    }
}

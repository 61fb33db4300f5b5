package com.apptimize;

class SlotEntry {
    final SlotManager owner;
    String key;
    long timestamp;
    SlotTarget target;

    private SlotEntry(SlotManager owner) {
        this.owner = owner;
    }

    SlotEntry(SlotManager owner, SlotEntryAccess access) {
        this(owner);
    }
}

package com.apptimize;

/**
 * Links a ConfigJsonObject to the owner whose configuration value it writes.
 */
class OuterWrapper {
    final Owner owner;

    OuterWrapper(Owner owner) {
        this.owner = owner;
    }

    static class Owner {
        Object configValue;
    }
}

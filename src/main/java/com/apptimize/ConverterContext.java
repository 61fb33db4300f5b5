package com.apptimize;

import android.content.res.Resources;

/**
 * What drawable converters need from the app: its resources.
 */
final class ConverterContext {
    private final Resources resources;

    ConverterContext(Resources resources) {
        this.resources = resources;
    }

    Resources getResources() {
        return resources;
    }
}

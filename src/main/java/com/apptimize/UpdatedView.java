package com.apptimize;

import org.json.JSONException;

/**
 * A visual change that targets one view, with the view's values through which it is written.
 */
class UpdatedView {
    private final VisualChange entry;
    private final ValueLookup values;

    UpdatedView(VisualChange entry, ValueLookup values) {
        this.entry = entry;
        this.values = values;
    }

    Object getData() {
        return this;
    }

    String getProperty() {
        return entry.getProperty();
    }

    void apply() throws ResolveException, JSONException {
        if (values instanceof ViewValueResolver) {
            ((ViewValueResolver) values).setValue(entry.getProperty(), entry.getValue());
        }
    }

    @Override
    public String toString() {
        return entry.getProperty() + "=" + entry.getValue();
    }
}

package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of a view in the dashboard snapshot: its id, alpha and visibility.
 */
class ViewDetailsObject extends JSONObject {
    private static final String[] keys = {"", "", ""};

    ViewDetailsObject(ViewTreeNode node, View view) {
        try {
            put(keys[0], view.getId());
            put(keys[1], (double) view.getAlpha());
            put(keys[2], view.getVisibility());
        } catch (JSONException e) {
            ApptimizeLogger.warning(ViewTreeNode.TAG, view.getClass().getName(), e);
        }
    }
}

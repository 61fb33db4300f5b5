package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * A node of a bound view tree: its state, its path and its part of the dashboard snapshot.
 */
public interface ViewCallback {
    ViewState getState();

    JSONObject toJson();

    List<ViewComponent> getPropertyList();

    void collectNodes(Set<ViewCallback> set);

    void syncChildren(boolean uiRebuild, Set<ViewCallback> allChildren);
}

package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The visual changes as seen from one node of a view tree: the changes that target the node itself, and
 * the changes that target nodes below it, each with the part of its path still to match. A state is immutable;
 * each version of the results gives a new one.
 */
public class ViewState {
    private static final ViewState EMPTY = new ViewState(Collections.<VisualChange>emptyList(), Collections.<Integer>emptyList(),
            Collections.<UpdatedView>emptyList(), 0);

    private final List<VisualChange> entries;
    private final List<Integer> positions;
    private final List<UpdatedView> updatedViews;
    private final Integer version;

    private ViewState(List<VisualChange> entries, List<Integer> positions, List<UpdatedView> updatedViews, Integer version) {
        this.entries = entries;
        this.positions = positions;
        this.updatedViews = updatedViews;
        this.version = version;
    }

    public static ViewState empty() {
        return EMPTY;
    }

    // The state before any results are applied.
    public static ViewState getInstance() {
        return EMPTY;
    }

    public static ViewState forEntries(List<VisualChange> entries, int version) {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < entries.size(); i++) {
            positions.add(0);
        }
        return new ViewState(new ArrayList<VisualChange>(entries), positions, Collections.<UpdatedView>emptyList(), version);
    }

    public boolean isEmpty() {
        return entries.isEmpty() && updatedViews.isEmpty();
    }

    public List<UpdatedView> getUpdatedViews() {
        return updatedViews;
    }

    public List<ViewEvent> getEvents() {
        return new ArrayList<ViewEvent>();
    }

    public Integer getVersion() {
        return version;
    }

    // The state of the child named by component: the entries whose next path element it is.
    public ViewState resolve(ViewComponent component, ValueLookup values) {
        List<VisualChange> next = new ArrayList<VisualChange>();
        List<Integer> nextPositions = new ArrayList<Integer>();
        List<UpdatedView> updated = new ArrayList<UpdatedView>();
        for (int i = 0; i < entries.size(); i++) {
            VisualChange entry = entries.get(i);
            int at = positions.get(i);
            List<ViewComponent> path = entry.getPath();
            if (at >= path.size() || !path.get(at).equals(component)) {
                continue;
            }
            if (at + 1 == path.size()) {
                updated.add(new UpdatedView(entry, values));
            } else {
                next.add(entry);
                nextPositions.add(at + 1);
            }
        }
        return new ViewState(next, nextPositions, updated, version);
    }

    public ViewState withComponent(ViewComponent component, ComponentEntry values) {
        return resolve(component, values);
    }
}

package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's central state: the current results (as the results side sets them), told to its listeners,
 * and the screens the user enters and leaves.
 */
public class Store implements UserKeyProvider {
    private volatile ExperimentData current;
    private final List<List<ViewComponent>> screens = new CopyOnWriteArrayList<List<ViewComponent>>();
    private final List<StoreListener> listeners = new CopyOnWriteArrayList<StoreListener>();
    // The app's analytics libraries that tracked events are handed to.
    final List<Reporter> reporters = new DefaultItemList(this);

    public ExperimentData getCurrent() {
        return current;
    }

    // The session of the current results; null before there are any.
    public SessionRecord getSessionRecord() {
        ExperimentData current = getCurrent();
        return current == null ? null : current.getContainer();
    }

    public void setCurrent(ExperimentData current) {
        this.current = current;
        for (StoreListener listener : listeners) {
            listener.onChanged();
        }
    }

    public void addListener(StoreListener listener) {
        listeners.add(listener);
    }

    // The screen named by the path was entered.
    public void enter(List<ViewComponent> screen) {
        if (!screens.contains(screen)) {
            screens.add(screen);
        }
    }

    // The screen named by the path was left.
    public void exit(List<ViewComponent> screen) {
        screens.remove(screen);
    }

    // The screens shown now.
    public List<List<ViewComponent>> getScreens() {
        return new ArrayList<List<ViewComponent>>(screens);
    }

    // -- What the results were evaluated against (set by the results side), as the dashboard's preview reads it.
    private volatile Check rule;
    private volatile Map<String, Object> userAttributes;
    private volatile Map<String, Object> overrides;
    private volatile Map<String, Set<String>> experimentState;
    private volatile Set<Long> enrollment;

    public void setEvaluation(Check rule, Map<String, Object> userAttributes, Map<String, Object> overrides,
                              Map<String, Set<String>> experimentState, Set<Long> enrollment) {
        this.rule = rule;
        this.userAttributes = userAttributes;
        this.overrides = overrides;
        this.experimentState = experimentState;
        this.enrollment = enrollment;
    }

    public Check getRule() {
        return rule;
    }

    public Map<String, Object> getUserAttributes() {
        return userAttributes;
    }

    // The user attributes each event carries: those of the last evaluation.
    @Override
    public Map<String, Object> getUserKey(SdkState state) {
        return userAttributes;
    }

    // Hands a tracked event to each enabled Reporter.
    void report(String name, Map<String, String> properties) {
        for (Reporter reporter : reporters) {
            if (reporter.isEnabled()) {
                reporter.trackWithProps(name, properties);
            }
        }
    }

    public Map<String, Object> getOverrides() {
        return overrides;
    }

    public Map<String, Set<String>> getExperimentState() {
        return experimentState;
    }

    public Set<Long> getEnrollment() {
        return enrollment;
    }

    // A configuration the dashboard previews on this device takes the place of the current one.
    public void apply(Check rule) {
        this.rule = rule;
        refresh();
    }

    // Tells the listeners again, as if the state had just changed.
    public void refresh() {
        for (StoreListener listener : listeners) {
            listener.onChanged();
        }
    }

    // The keys the current results read, with this device's value for each.
    public Map<String, Object> getKeys(KeyScope scope) {
        Map<String, Object> keys = new LinkedHashMap<String, Object>();
        ExperimentData data = current;
        Map<String, Object> attributes = userAttributes;
        if (data != null && data.getKeys() != null) {
            for (String key : data.getKeys()) {
                keys.put(key, (attributes == null) ? null : attributes.get(key));
            }
        }
        return keys;
    }
}

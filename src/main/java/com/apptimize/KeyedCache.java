/*
 * Maps keys to entries that hold either one ComponentBinder or a list of ViewComponent, depending
 * on which put method stored them. The constructor flag picks the map. A WeakHashMap drops an
 * entry once its key is otherwise unreachable, while a HashMap keeps every entry until remove is
 * called. Every public method synchronizes on the cache instance. A put replaces any earlier entry
 * for that key, whatever kind it held.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {

    private final Map<K, CacheEntry> entries;

    public KeyedCache(final boolean weak) {
        if (weak) {
            entries = new WeakHashMap<K, CacheEntry>();
        } else {
            entries = new HashMap<K, CacheEntry>();
        }
    }

    public synchronized ComponentBinder getItem(final K key) {
        final CacheEntry entry = entries.get(key);
        // Returns null both for an absent key and for a key stored through putItems, because such
        // entries hold no single component.
        return entry != null ? entry.getComponent() : null;
    }

    public synchronized void putItem(final K key, final ComponentBinder value) {
        entries.put(key, CacheEntry.ofComponent(value));
    }

    public synchronized List<ViewComponent> getItems(final K key) {
        final CacheEntry entry = entries.get(key);
        // Returns null for an absent key and for a key stored through putItem.
        return entry != null ? entry.getComponents() : null;
    }

    public synchronized void putItems(final K key, final List<ViewComponent> value) {
        entries.put(key, CacheEntry.ofComponents(value));
    }

    public synchronized void remove(final K key) {
        entries.remove(key);
    }

    public synchronized Collection<ComponentBinder> values() {
        // Builds a new list on each call and skips entries stored as component lists, so it can
        // hold fewer items than there are keys.
        Collection<ComponentBinder> components = new ArrayList<ComponentBinder>();
        for (CacheEntry entry : entries.values()) {
            if (entry.getComponent() != null) {
                components.add(entry.getComponent());
            }
        }
        return components;
    }

    public synchronized Set<K> keys() {
        // Copies the keys so callers can iterate without holding the lock. With weak keys, the
        // copy holds strong references until it is discarded.
        return new HashSet<K>(entries.keySet());
    }

    /**
     * Built only through the two factories, so at most one of the two fields is non-null.
     */
    static final class CacheEntry {
        private final ComponentBinder component;
        private final List<ViewComponent> components;

        private CacheEntry(ComponentBinder component, List<ViewComponent> components) {
            this.component = component;
            this.components = components;
        }

        static CacheEntry ofComponent(ComponentBinder component) {
            return new CacheEntry(component, null);
        }

        static CacheEntry ofComponents(List<ViewComponent> components) {
            return new CacheEntry(null, components);
        }

        ComponentBinder getComponent() {
            return component;
        }

        List<ViewComponent> getComponents() {
            return components;
        }
    }
}

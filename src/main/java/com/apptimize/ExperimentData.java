/*
 * Holds one immutable snapshot of a session's experiment state: a session record, two maps of
 * variant values, timestamps, sets of active and inactive ids, string keys, a list of visual
 * changes, an identifier and an enabled flag. Two snapshots can be compared by
 * notifyUnenrollments, which resolves active ids to events through the session record's rule tree
 * and reports each unenrollment and new enrollment to a listener. The snapshot round-trips through
 * JSON by way of toJson and fromJson, with field names taken from a key table that a static
 * initializer decodes when the class loads. Every collection is copied and wrapped read-only at
 * construction, so getters hand out views that cannot be changed.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.apptimize.Apptimize.UnenrollmentReason;

/**
 * Instances are never changed after construction; equality covers all ten fields, while the hash
 * uses only two of them.
 */
public class ExperimentData {

    /**
     * Assigned in the last static block; static initializers run in textual order, so the key
     * table is already decoded by then.
     */
    public static final String className;

    private final SessionRecord container;
    /**
     * Values are keyed by string; toJson writes them as a JSON object with one member per key.
     */
    private final Map<String, VariantValue> variants;
    /**
     * Its values, not its keys, are matched against experiment group values in collectActiveKeys
     * to find groups that have a selected value.
     */
    private final Map<String, VariantValue> namedVariants;
    private final Map<String, Long> timestamps;

    private final List<VisualChange> entries;

    /**
     * Treated as variant ids: findEntries resolves each one with findByVariantId, and
     * notifyUnenrollments diffs these sets between two snapshots.
     */
    private final Set<Long> activeIds;
    private final Set<Long> inactiveIds;
    private final Set<String> keys;

    private final String identifier;
    private final boolean enabled;

    /**
     * A null container, or a null collection argument, ends in NullPointerException, either from
     * the copy constructors or from the explicit check; identifier may be null.
     */
    public ExperimentData(final SessionRecord container,
                          final Map<String, VariantValue> variants,
                          final Map<String, VariantValue> namedVariants,
                          final Map<String, Long> timestamps,
                          final Set<Long> activeIds,
                          final Set<Long> inactiveIds,
                          final Set<String> keys,
                          final List<VisualChange> entries,
                          final String identifier,
                          final boolean enabled) {
        this.container = container;
        // Each collection is copied before wrapping, so later changes to the caller's collections
        // do not reach this snapshot.
        this.variants = Collections.unmodifiableMap(new HashMap<>(variants));
        this.namedVariants = Collections.unmodifiableMap(new HashMap<>(namedVariants));
        this.timestamps = Collections.unmodifiableMap(new HashMap<>(timestamps));
        this.activeIds = Collections.unmodifiableSet(new HashSet<>(activeIds));
        this.inactiveIds = Collections.unmodifiableSet(new HashSet<>(inactiveIds));
        this.keys = Collections.unmodifiableSet(new HashSet<>(keys));
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
        this.identifier = identifier;
        this.enabled = enabled;
        // Logs the copied list of changes under one of the decoded key names.
        EventLogger.logFileList(jsonKeys[11], this.entries);

        if (container == null
                || variants == null
                || namedVariants == null
                || timestamps == null
                || activeIds == null
                || keys == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Each call writes a log message before returning the read-only list.
     */
    public List<VisualChange> getEntries() {
        EventLogger.logMessage(jsonKeys[0]);
        return entries;
    }

    public SessionRecord getContainer(){
        return container;
    }

    public Map<String, VariantValue> getVariants(){
        return variants;
    }

    public Map<String, VariantValue> getNamedVariants(){
        return namedVariants;
    }

    public Set<String> getKeys() {
        return keys;
    }

    public Map<String, Long> getTimestamps() {
        return timestamps;
    }

    public String getIdentifier(){
        return identifier;
    }

    public Set<Long> getActiveIds() {
        return activeIds;
    }

    public Set<Long> getInactiveIds() {
        return inactiveIds;
    }

    /**
     * Works on active ids as variant ids. It resolves each snapshot's ids to events, then gives
     * each previous event exactly one outcome: the checks run in order and the first match wins. A
     * null previous snapshot counts as having no entries, so every current entry is reported as
     * enrolled. A null current snapshot leaves the live and current sets empty, so every previous
     * entry is reported as stopped. Nothing is reported when the listener is null.
     */
    public static void notifyUnenrollments(final ExperimentData previous,
                                           final ExperimentData current,
                                           final UnenrollmentListener unenrollmentListener) {
        if (unenrollmentListener == null) {
            return;
        }
        final Set<Long> previousActiveIds = new HashSet<>();
        if (previous != null) {
            previousActiveIds.addAll(previous.getActiveIds());
        }

        final Set<Long> currentActiveIds = new HashSet<>();
        final Set<Long> currentEntryIds = new HashSet<>();
        // Experiment ids of every event in the current rule tree, whether enrolled or not; it
        // separates a stopped experiment from one whose variant moved.
        final Set<Long> liveEntryIds = new HashSet<>();

        if (current != null) {
            currentActiveIds.addAll(current.getActiveIds());
            final Check root = current.getRoot();
            if (root != null) {
                for (final Event entry : root.getEvents()) {
                    liveEntryIds.add(entry.getExperimentId());
                }
            }
        }

        final List<Event> previousEntries = (previous != null)
                ? previous.findEntries(previousActiveIds) : new ArrayList<Event>();
        final Set<String> activeCurrentKeys = (current != null)
                ? current.collectActiveKeys() : new HashSet<String>();
        final List<Event> currentEntriesList = (current != null)
                ? current.findEntries(currentActiveIds) : new ArrayList<Event>();

        final Set<Long> unenrolledEntryIds = new HashSet<>(previousActiveIds);
        unenrolledEntryIds.removeAll(currentActiveIds);

        for (Event event : currentEntriesList) {
            currentEntryIds.add(event.getExperimentId());
        }
        final Set<Long> unenrolledIds = new HashSet<>();
        final Set<Long> previousIds = new HashSet<>();
        // Example: previously active variant 7 of experiment 3, now active variant 8 of the same
        // experiment. Experiment 3 is still live and among the current entries, but 7 is no longer
        // active, so VARIANT_CHANGED is reported and 3 is recorded. The second loop then reports
        // the current event as enrolled.
        for (Event previousEntry : previousEntries) {
            previousIds.add(previousEntry.getExperimentId());
            // Runs first, so an entry whose experiment name is now an active group name is
            // reported as a winner even when it also matches a later case.
            if (activeCurrentKeys.contains(previousEntry.getExperimentName())) {
                final UnenrollmentReason reason = UnenrollmentReason.EXPERIMENT_WINNER_SELECTED;
                unenrollmentListener.onUnenrolled(previousEntry, reason);
                continue;
            }
            // An entry that no longer appears among the current events has been stopped.
            if (!liveEntryIds.contains(previousEntry.getExperimentId())) {
                final UnenrollmentReason reason = UnenrollmentReason.EXPERIMENT_STOPPED;
                unenrollmentListener.onUnenrolled(previousEntry, reason);
                continue;
            }
            // The same experiment with the same variant still active means no change, so nothing
            // is reported for it.
            if (currentEntryIds.contains(previousEntry.getExperimentId())
                    && currentActiveIds.contains(previousEntry.getVariantId())) {
                continue;
            }
            if (currentEntryIds.contains(previousEntry.getExperimentId())) {
                final UnenrollmentReason reason = UnenrollmentReason.VARIANT_CHANGED;
                unenrollmentListener.onUnenrolled(previousEntry, reason);
                unenrolledIds.add(previousEntry.getExperimentId());
                continue;
            }

            // Reached when the experiment is still in the rule tree but none of the current active
            // ids resolve to one of its events.
            final UnenrollmentReason reason = UnenrollmentReason.OTHER;
            unenrollmentListener.onUnenrolled(previousEntry, reason);
        }

        // An event is reported as enrolled when its experiment had no previous entry, or when it
        // was just unenrolled for a variant change; unchanged entries are skipped.
        for (Event currentEntry : currentEntriesList) {
            if (!previousIds.contains(currentEntry.getExperimentId())
                    || unenrolledIds.contains(currentEntry.getExperimentId())) {
                unenrollmentListener.onEnrolled(currentEntry);
            }
        }
    }

    /**
     * Returns null unless the container's rule is a Check, so callers treat both a missing
     * container and a different rule type as an empty tree.
     */
    public Check getRoot() {
        final SessionRecord container = getContainer();
        if (container == null) {
            return null;
        }
        Attribute rule = container.getRule();
        if (!(rule instanceof Check)) {
            return null;
        }
        return (Check)rule;
    }

    /**
     * Each id is looked up as a variant id; ids with no matching event are dropped. The order of
     * the result follows hash set iteration, not any ordering of the ids.
     */
    public List<Event> findEntries(final Set<Long> ids) {
        final ArrayList<Event> found = new ArrayList<>();
        if (ids == null) {
            return found;
        }
        Check root = getRoot();
        if (root == null) {
            return found;
        }
        for (Long id : ids) {
            Event foundEntry = root.findByVariantId(id.longValue());
            if (foundEntry != null) {
                found.add(foundEntry);
            }
        }
        return found;
    }

    /**
     * Collects the names of experiment groups that have at least one value equal, by equals, to
     * one of the named variant values. Groups without a value list are skipped, and a tree without
     * a Check root gives an empty set.
     */
    public Set<String> collectActiveKeys() {
        final Set<String> active = new HashSet<>();
        final Check root = getRoot();
        if (root == null) {
            return active;
        }
        final Collection<VariantValue> namedEntries = getNamedVariants().values();

        for (ExperimentGroup experimentGroup : root.getExperimentGroups()) {
            if (experimentGroup.getValues() == null) {
                continue;
            }
            for (ValueNode experimentValue : experimentGroup.getValues()) {
                if (namedEntries.contains(experimentValue)) {
                    active.add(experimentGroup.getName());
                    // One match is enough to mark the group, so the rest of its values are not
                    // checked.
                    break;
                }
            }
        }

        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // A short description for the log: the variants and values of this result.
    public String summary() {
        // Relies on each collection's toString, so element order follows hash iteration and may
        // differ between equal snapshots.
        return activeIds + " " + variants.keySet() + " " + namedVariants.keySet();
    }

    // Two results are equal when they hold the same session, values, variants and entries.
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ExperimentData)) {
            return false;
        }
        ExperimentData that = (ExperimentData) other;
        return container.equals(that.container) && variants.equals(that.variants)
                && namedVariants.equals(that.namedVariants) && timestamps.equals(that.timestamps)
                && activeIds.equals(that.activeIds) && inactiveIds.equals(that.inactiveIds) && keys.equals(that.keys)
                && entries.equals(that.entries) && Utils.equalsNullSafe(identifier, that.identifier) && enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        // Uses only variants and activeIds, both of which equals also compares, so equal snapshots
        // always get equal hashes. Example: hashes 2 and 5 give 2 * 31 + 5 = 67.
        return variants.hashCode() * 31 + activeIds.hashCode();
    }

    /******************
     ** Serialization *
     ******************/

    private static final String[] jsonKeys = new String[22];

    static {
        // Keys are stored encoded and decoded once when the class is loaded.
        final String[] encodedKeys = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
        };
        // Fills all 22 slots of the key table in index order; every JSON field name and log key
        // used in this class is read from this table.
        for (int index = 0; index < encodedKeys.length; index++) {
            jsonKeys[index] = decodeKey(encodedKeys[index]);
        }
    }

    /**
     * XORs each character with a mask picked by its position; XOR is its own inverse, so the same
     * routine also turns a plain name into its stored form. The result is interned, so equal keys
     * share one String instance.
     */
    private static String decodeKey(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            chars[position] = (char) (chars[position] ^ maskFor(position));
        }
        return new String(chars).intern();
    }

    /**
     * The mask repeats every five characters, so positions 0, 5 and 10 share the same mask.
     */
    private static int maskFor(final int position) {
        switch (position % 5) {
            case 0:
                return 96;
            case 1:
                return 116;
            case 2:
                return 118;
            case 3:
                return 12;
            default:
                return 111;
        }
    }

    /**
     * Returns null both for a null snapshot and when any part fails to serialize, so callers
     * cannot tell the two apart.
     */
    public static synchronized String toJsonString(final ExperimentData experimentData) {
        if (experimentData == null) {
            return null;
        }
        try {
            return experimentData.toJson().toString();
        }
        catch (JSONException exception) {
                return null;
        }
    }

    /**
     * Any JSONException from parsing the text or its fields, and any DecodeException, is turned
     * into a null result.
     */
    public static synchronized ExperimentData fromJsonString(final String json,
                                                             final LifecycleManager lifecycleManager) {
        try {
            return ExperimentData.fromJson(new JSONObject(json), lifecycleManager);
        }
        catch (JSONException exception) {
            return null;
        }
        catch (DecodeException exception) {
            return null;
        }
    }

    /**
     * Writes ten members; the container and each value or change write themselves through their
     * own toJson methods.
     */
    public synchronized JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        json.put(jsonKeys[19], this.container.toJson());
        json.put(jsonKeys[16], variantsToJson());
        json.put(jsonKeys[13], namedVariantsToJson());
        json.put(jsonKeys[20], entriesToJson());
        json.put(jsonKeys[12], activeIdsToJson());
        json.put(jsonKeys[18], inactiveIdsToJson());
        json.put(jsonKeys[17], keysToJson());
        json.put(jsonKeys[21], this.identifier);
        json.put(jsonKeys[15], this.enabled);
        json.put(jsonKeys[14], timestampsToJson());
        return json;
    }

    private synchronized JSONObject variantsToJson() throws JSONException {
        if (variants == null) {
            return null;
        }

        final JSONObject json = new JSONObject();
        for (final Map.Entry<String, VariantValue> entry : variants.entrySet()) {
            json.put(entry.getKey(), entry.getValue().toJson());
        }

        return json;
    }

    private synchronized JSONObject namedVariantsToJson() throws JSONException {
        if (namedVariants == null) {
            return null;
        }

        final JSONObject json = new JSONObject();
        for (final Map.Entry<String, VariantValue> entry : namedVariants.entrySet()) {
            json.put(entry.getKey(), entry.getValue().toJson());
        }

        return json;
    }

    private synchronized JSONArray entriesToJson() throws JSONException {
        if (entries == null) {
            return null;
        }

        final JSONArray json = new JSONArray();
        for (final VisualChange entry : entries) {
            json.put(entry.toJson());
        }

        return json;
    }

    private synchronized JSONArray activeIdsToJson() {
        if (activeIds == null) {
            return null;
        }

        final JSONArray json = new JSONArray();
        for (Long index : activeIds) {
            json.put(index);
        }
        return json;

    }

    private synchronized JSONArray inactiveIdsToJson() {
        if (inactiveIds == null) {
            return null;
        }

        final JSONArray json = new JSONArray();
        for (Long index : inactiveIds) {
            json.put(index);
        }
        return json;
    }

    private synchronized JSONArray keysToJson() {
        if (keys == null) {
            return null;
        }

        final JSONArray json = new JSONArray();
        for (String index : keys) {
            json.put(index);
        }
        return json;
    }

    private synchronized JSONObject timestampsToJson() throws JSONException {
        if (timestamps == null) {
            return null;
        }

        final JSONObject json = new JSONObject();
        for (final Map.Entry<String, Long> entry : timestamps.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }

        return json;
    }

    public static ExperimentData fromJson(final JSONObject json, final LifecycleManager lifecycleManager) throws JSONException {
        if (json == null) {
            return null;
        }
        // Each section is read with an opt call, so a missing section gives null and the parse
        // helpers turn that into an empty collection. If the container section yields no record,
        // the constructor throws NullPointerException.
        final SessionRecord container = parseContainer(json.optJSONObject(jsonKeys[2]), lifecycleManager);
        final Map<String, VariantValue> variants = parseVariants(json.optJSONObject(jsonKeys[8]), lifecycleManager);
        final Map<String, VariantValue> namedVariants = parseVariants(json.optJSONObject(jsonKeys[5]), lifecycleManager);
        final List<VisualChange> entries = parseEntries(json.optJSONArray(jsonKeys[6]), lifecycleManager);
        final Set<Long> activeIds = parseLongSet(json.optJSONArray(jsonKeys[9]));
        final Set<Long> inactiveIds = parseLongSet(json.optJSONArray(jsonKeys[10]));
        final Set<String> keys = parseStringSet(json.optJSONArray(jsonKeys[4]));
        // A missing identifier stays null and a missing flag becomes false.
        final String identifier = json.optString(jsonKeys[7], null);
        final boolean enabled = json.optBoolean(jsonKeys[3], false);

        final Map<String, Long> timestamps = parseTimestamps(json.optJSONObject(jsonKeys[1]));

        return new ExperimentData(container, variants, namedVariants, timestamps, activeIds, inactiveIds, keys, entries, identifier, enabled);
    }

    private static SessionRecord parseContainer(final JSONObject json, final LifecycleManager lifecycleManager) throws JSONException {
        return SessionRecord.fromJson(json, lifecycleManager);
    }

    /**
     * Used for both variant maps. A member whose value is not a JSON object makes getJSONObject
     * throw JSONException; a decoded node that is not a VariantValue fails the cast with
     * ClassCastException.
     */
    private static Map<String, VariantValue> parseVariants(final JSONObject json, final LifecycleManager lifecycleManager) throws JSONException {
        final Map<String, VariantValue> variants = new HashMap<>();
        if (json == null) {
            return variants;
        }

        for (final Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            final String key = iterator.next();
            final JSONObject encoded = json.getJSONObject(key);
            final VariantValue value = (VariantValue) ValueNode.fromJson(encoded, lifecycleManager);
            variants.put(key, value);
        }

        return variants;
    }

    private static List<VisualChange> parseEntries(final JSONArray json, final LifecycleManager lifecycleManager) throws JSONException {
        List<VisualChange> entries = new ArrayList<>();

        if (json == null) {
            return entries;
        }
        // Keeps array order, unlike the id and key sets, which are read into hash sets.
        for (int i = 0; i < json.length(); i++) {
            VisualChange entry = VisualChange.fromJson(json.getJSONObject(i));
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Repeated numbers collapse into one element; an element that cannot be read as a long makes
     * getLong throw JSONException and fails the whole parse.
     */
    private static Set<Long> parseLongSet(final JSONArray json) throws JSONException {
        Set<Long> longs = new HashSet<>();
        if (json == null) {
            return longs;
        }
        for (int i = 0; i < json.length(); i++) {
            longs.add(json.getLong(i));
        }
         return longs;
    }

    /**
     * Duplicate strings collapse into one element, and an element that getString cannot read fails
     * the whole parse.
     */
    private static Set<String> parseStringSet(final JSONArray json) throws JSONException {
        Set<String> strings = new HashSet<>();

        if (json == null) {
            return strings;
        }
        for (int i = 0; i < json.length(); i++) {
            strings.add(json.getString(i));
        }
        return strings;
    }

    /**
     * optLong never throws here: a value that is not numeric becomes 0 instead of failing the
     * parse.
     */
    private static Map<String, Long> parseTimestamps(final JSONObject json) {
        Map<String, Long> times = new HashMap<>();
        if (json == null) {
            return times;
        }
        for (final Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            final String key = iterator.next();
            times.put(key, json.optLong(key));
        }
        return times;
    }

    static {
        // Holds the simple class name for use elsewhere; this block runs after the key table has
        // been decoded.
        className = ExperimentData.class.getSimpleName();
    }
}

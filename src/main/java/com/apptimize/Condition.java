/*
 * Parses a JSON condition tree into Condition nodes, evaluates them against an EvalContext with
 * three-valued logic (TRUE, FALSE, or null for unknown), and serializes them back to JSON.
 * fromJson picks the rule that supplies the operand and maps the operator through a static table
 * to a ConditionType, which decides how the value is parsed, stored and later evaluated. evaluate
 * dispatches by type: VALUE, LIST and SET fetch an operand from the rule and compare it through
 * compareValues and its helpers, COMPOUND recurses into child conditions, and LOOKUP queries the
 * context's Lookup. A separate path, getKeys, walks the tree to build URLs from per-key templates.
 * Text used as JSON keys, charset names and log messages comes from the strings table, which the
 * static initializer fills before it builds the operator table.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A single node of a condition tree; its fields are set only by the private constructor, which
 * only fromJson calls, and no shown method reassigns them.
 */
public class Condition implements ValueCondition {
    /**
     * Maps each supported operator to the kind of value it works on; an operator missing from it,
     * such as UNRECOGNIZED, resolves to INVALID in typeOf.
     */
    private static final Map<Operator, ConditionType> operatorTypes;
    /**
     * Splits a version string into parts for compareVersions, which passes each match to
     * Integer.parseInt.
     */
    private static final Pattern versionPattern;
    /**
     * Log tag for every message here; getSimpleName yields "Condition".
     */
    static final String TAG;
    /**
     * Decoded texts addressed by fixed index, used as JSON key names, charset names and log
     * messages; the order of the encoded array must not change, or every Condition.strings[n]
     * lookup shifts.
     */
    private static final String[] strings;
    /**
     * Supplied by fromJson, which also hands it to any PercentRule and to each child condition it
     * parses.
     */
    private LifecycleManager lifecycleManager;
    /**
     * Derived from operator by typeOf at parse time, never set independently of it.
     */
    private ConditionType type;
    /**
     * Shape depends on type: an unmodifiable List of Condition (with null placeholders) for
     * COMPOUND, an unmodifiable List for LIST, an unmodifiable Set of String for SET, a String or
     * Number for VALUE and LOOKUP, and whatever JSON value was present for INVALID; null is
     * possible for every type.
     */
    private Object value;
    /**
     * Supplies the operand for VALUE, LIST and SET conditions; null when the JSON named no rule.
     */
    private Rule rule;
    private Operator operator;

    static {
        // The table's positions are the indexes used throughout as Condition.strings[n].
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        };
        // Each entry is decoded once here, so later lookups are plain array reads.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        TAG = Condition.class.getSimpleName();
        // Must be filled before typeOf runs; fromJson reaches it through typeOf.
        operatorTypes = new HashMap<Operator, ConditionType>();
        // Comparison operators work on one scalar value compared against the rule's operand.
        Condition.operatorTypes.put(Operator.EQUALS, ConditionType.VALUE);
        Condition.operatorTypes.put(Operator.NOT_EQUALS, ConditionType.VALUE);
        Condition.operatorTypes.put(Operator.MATCHES, ConditionType.VALUE);
        Condition.operatorTypes.put(Operator.NOT_MATCHES, ConditionType.VALUE);
        Condition.operatorTypes.put(Operator.GREATER_THAN, ConditionType.VALUE);
        Condition.operatorTypes.put(Operator.GREATER_OR_EQUAL, ConditionType.VALUE);
        Condition.operatorTypes.put(Operator.LESS_THAN, ConditionType.VALUE);
        Condition.operatorTypes.put(Operator.LESS_OR_EQUAL, ConditionType.VALUE);
        Condition.operatorTypes.put(Operator.IS_TRUE, ConditionType.VALUE);
        // IN and NOT_IN test membership in an ordered list whose items may be strings, numbers or
        // null.
        Condition.operatorTypes.put(Operator.IN, ConditionType.LIST);
        Condition.operatorTypes.put(Operator.NOT_IN, ConditionType.LIST);
        // INTERSECTS is the only operator mapped to SET, so a SET type always means INTERSECTS.
        Condition.operatorTypes.put(Operator.INTERSECTS, ConditionType.SET);
        // These take child conditions rather than a scalar value.
        Condition.operatorTypes.put(Operator.AND, ConditionType.COMPOUND);
        Condition.operatorTypes.put(Operator.OR, ConditionType.COMPOUND);
        Condition.operatorTypes.put(Operator.NOT, ConditionType.COMPOUND);
        Condition.operatorTypes.put(Operator.RESULT_UNKNOWN, ConditionType.COMPOUND);
        Condition.operatorTypes.put(Operator.RESULT_KNOWN, ConditionType.COMPOUND);
        // These take a key name or an operator name and are answered from the context's Lookup or
        // from Operator.fromString.
        Condition.operatorTypes.put(Operator.IS_NULL, ConditionType.LOOKUP);
        Condition.operatorTypes.put(Operator.IS_NOT_NULL, ConditionType.LOOKUP);
        Condition.operatorTypes.put(Operator.EXISTS, ConditionType.LOOKUP);
        Condition.operatorTypes.put(Operator.NOT_EXISTS, ConditionType.LOOKUP);
        Condition.operatorTypes.put(Operator.OPERATOR_SUPPORTED, ConditionType.LOOKUP);
        Condition.operatorTypes.put(Operator.OPERATOR_UNSUPPORTED, ConditionType.LOOKUP);
        // Compiled once; compareVersions reuses it through fresh Matchers on every call.
        versionPattern = Pattern.compile(decode(""));
    }

    // Strings are stored XOR-masked with a repeating five-value cycle.
    private static String decode(final String encoded) {
        // Works on a copy of the characters, so the argument is left unchanged; XOR is its own
        // inverse, so running the same cycle over the output restores the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The position modulo 5 selects the mask, so character 7 uses the same mask as
            // character 2.
            switch (index % 5) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 109;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Stores the parsed parts as given with no checks, so the rules tying value's shape to type
     * are kept only by fromJson.
     */
    private Condition(final ConditionType type, final Rule rule, final Operator operator, final Object value, final LifecycleManager lifecycleManager) {
        this.type = type;
        this.rule = rule;
        this.operator = operator;
        this.value = value;
        this.lifecycleManager = lifecycleManager;
    }

    /**
     * Builds a node and, for compound operators, its children recursively. Any failure, such as a
     * JSONException from a missing key, is rethrown unchanged through sneakyThrow rather than
     * wrapped, even though the method declares no checked exceptions.
     */
    public static Condition fromJson(final JSONObject jsonObject, final LifecycleManager lifecycleManager) {
        try {
            // Rule specs are checked in a fixed order and each one found replaces the previous, so
            // when several are present the key rule wins, then percent, random, expression, and
            // the value rule last.
            Rule rule = null;
            final String valueSpec = jsonObject.optString(Condition.strings[39], null);
            if (valueSpec != null) {
                rule = new ValueRule(valueSpec);
            }
            final String expressionSpec = jsonObject.optString(Condition.strings[46], null);
            if (expressionSpec != null) {
                rule = new ExpressionRule(expressionSpec);
            }
            final String randomSpec = jsonObject.optString(Condition.strings[42], null);
            if (randomSpec != null) {
                rule = new RandomRule(randomSpec);
            }
            final String percentSpec = jsonObject.optString(Condition.strings[48], null);
            if (percentSpec != null) {
                rule = new PercentRule(percentSpec, lifecycleManager);
            }
            final String keySpec = jsonObject.optString(Condition.strings[45], null);
            if (keySpec != null) {
                rule = new KeyRule(keySpec);
            }
            // optString without a default never yields null, and a name Operator.fromString does
            // not know becomes UNRECOGNIZED, which typeOf then turns into INVALID.
            final Operator operator = parseOperator(jsonObject.optString(Condition.strings[43]));
            final ConditionType conditionType = typeOf(operator);
            Object value;
            // Each branch of this labelled block ends with break parse, so exactly one branch
            // assigns value before the checks that follow.
            parse: {
                if (conditionType == ConditionType.COMPOUND) {
                    // A missing or non-array child list leaves value null, which evaluateList
                    // later reports as unknown.
                    final JSONArray array = jsonObject.optJSONArray(Condition.strings[41]);
                    if (array == null) {
                        value = null;
                    } else {
                        final List<Condition> conditions = new ArrayList<Condition>();
                        int index = 0;
                        while (index != array.length()) {
                            // A child that fails to parse is kept as a null placeholder, so the
                            // parent evaluates it as unknown instead of the whole tree failing,
                            // and toJson writes it back as JSON null in the same position.
                            try {
                                conditions.add(fromJson(array.getJSONObject(index), lifecycleManager));
                            } catch (Exception ex) {
                                conditions.add(null);
                            }
                            index++;
                        }
                        // Wrapped unmodifiable so callers of getValue cannot alter the tree.
                        value = Collections.unmodifiableList(conditions);
                    }
                    break parse;
                }
                if (conditionType == ConditionType.LIST) {
                    final JSONArray array = jsonObject.optJSONArray(Condition.strings[49]);
                    if (array == null) {
                        value = null;
                    } else {
                        final List<Object> items = new ArrayList<Object>();
                        int index = 0;
                        while (index != array.length()) {
                            element: {
                                if (array.isNull(index)) {
                                    items.add(null);
                                    break element;
                                }
                                final Object item = array.get(index);
                                // Only strings and numbers are kept; JSON null, booleans, objects
                                // and arrays become null entries, which make IN and NOT_IN return
                                // unknown unless a match appears first.
                                if (item instanceof String || item instanceof Number) {
                                    items.add(array.get(index));
                                    break element;
                                }
                                items.add(null);
                            }
                            index++;
                        }
                        value = Collections.unmodifiableList(items);
                    }
                    break parse;
                }
                // SET members are normalized to strings so the intersection compares text; for
                // example the number 7 and the string "7" both become "7".
                if (conditionType == ConditionType.SET && operator == Operator.INTERSECTS) {
                    final JSONArray array = jsonObject.optJSONArray(Condition.strings[52]);
                    if (array == null) {
                        value = null;
                    } else {
                        final Set<String> set = new HashSet<String>();
                        int index = 0;
                        while (index != array.length()) {
                            element: {
                                if (array.isNull(index)) {
                                    set.add(null);
                                    break element;
                                }
                                final Object item = array.get(index);
                                if (item instanceof String) {
                                    set.add((String) array.get(index));
                                    break element;
                                }
                                if (item instanceof Integer || item instanceof Number) {
                                    set.add(array.get(index).toString());
                                    break element;
                                }
                                // Any other kind becomes a null member; a HashSet keeps at most
                                // one null and collapses duplicate strings.
                                set.add(null);
                            }
                            index++;
                        }
                        value = Collections.unmodifiableSet(set);
                    }
                    break parse;
                }
                if (conditionType == ConditionType.VALUE || conditionType == ConditionType.LOOKUP) {
                    // isNull is true both for an absent key and for an explicit JSON null, and
                    // either gives a null value.
                    if (jsonObject.isNull(Condition.strings[51])) {
                        value = null;
                        break parse;
                    }
                    // get throws JSONException when its key is missing, and fromJson rethrows it.
                    value = jsonObject.get(Condition.strings[40]);
                    // Only String and Number survive; a boolean or nested JSON becomes null.
                    if (value instanceof String || value instanceof Number) {
                        break parse;
                    }
                    value = null;
                    break parse;
                }
                // Reached only for INVALID, since every mapped operator is handled above; the raw
                // value is kept as is and toJson later writes it back.
                ApptimizeLogger.info(Condition.TAG, Condition.strings[47]);
                value = jsonObject.opt(Condition.strings[44]);
            }
            // Checked after parsing, so a node naming more than one of the value, expression and
            // percent rules is rejected with a JSONException even though the later rule already
            // replaced the earlier one.
            if (Utils.countNonNull(valueSpec, expressionSpec, percentSpec) > 1) {
                throw new JSONException(Condition.strings[50]);
            }
            return new Condition(conditionType, rule, operator, value, lifecycleManager);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the rule first, then the operator name, then the value under a key chosen by type; a
     * null value writes no value key at all. Nested conditions are serialized recursively, and
     * null children become JSON null so positions match what fromJson read.
     */
    @SneakyThrows
    public JSONObject toJson() {
        final JSONObject jsonObject = new JSONObject();
        if (this.rule != null) {
            this.rule.writeTo(jsonObject);
        }
        jsonObject.put(Condition.strings[21], operatorName(this.operator));
        if (this.value == null) {
            return jsonObject;
        }
        if (this.type == ConditionType.COMPOUND) {
            final JSONArray array = new JSONArray();
            // The unchecked cast relies on fromJson storing a List of Condition for every COMPOUND
            // node.
            for (final Condition condition : (List<Condition>) this.value) {
                if (condition == null) {
                    array.put(JSONObject.NULL);
                    continue;
                }
                array.put(condition.toJson());
            }
            jsonObject.put(Condition.strings[24], array);
            return jsonObject;
        }
        if (this.type == ConditionType.LIST) {
            final JSONArray array = new JSONArray();
            for (final Object item : (List<?>) this.value) {
                array.put(item);
            }
            jsonObject.put(Condition.strings[22], array);
            return jsonObject;
        }
        if (this.type == ConditionType.SET) {
            final JSONArray array = new JSONArray();
            for (final Object item : (Set<?>) this.value) {
                array.put(item);
            }
            jsonObject.put(Condition.strings[23], array);
            return jsonObject;
        }
        // VALUE, LOOKUP and INVALID values are written unchanged under one shared key.
        jsonObject.put(Condition.strings[20], this.value);
        return jsonObject;
    }

    /**
     * Serializes each condition in list order; the list must not contain null entries, because
     * toJson is called on each one.
     */
    public static JSONArray toJsonArray(final List<Condition> list) {
        final JSONArray jsonArray = new JSONArray();
        for (final Condition condition : list) {
            jsonArray.put(condition.toJson());
        }
        return jsonArray;
    }

    /**
     * Returns null for any type other than VALUE and LIST, which makes toJsonArrayFor drop those
     * nodes; otherwise adds the operand the rule yields for this context next to the stored value.
     * Fetching the operand goes through getValue, so a missing one is also reported to the rule.
     */
    @SneakyThrows
    public JSONObject toJsonFor(final EvalContext evalContext) {
        if (this.type != ConditionType.VALUE && this.type != ConditionType.LIST) {
            return null;
        }
        final JSONObject json = this.toJson();
        json.put(Condition.strings[76], this.getValue(evalContext));
        return json;
    }

    /**
     * Keeps only conditions that evaluate to TRUE; FALSE and unknown (null) are both excluded.
     * Condition does not override equals, so the HashSet compares by identity, and repeats of the
     * same instance in the list collapse into one entry.
     */
    public static Set<Condition> filterMatching(final List<Condition> list, final EvalContext evalContext) {
        final Set<Condition> set = new HashSet<Condition>();
        for (final Condition condition : list) {
            final Boolean evaluate = condition.evaluate(evalContext);
            if (evaluate != null && evaluate) {
                set.add(condition);
            }
        }
        return set;
    }

    /**
     * Complement of filterMatching over the same list: every condition that evaluated to FALSE or
     * unknown. Each condition is evaluated once, inside filterMatching.
     */
    public static Set<Condition> filterNonMatching(final List<Condition> list, final EvalContext evalContext) {
        final HashSet<Condition> set = new HashSet<Condition>(list);
        set.removeAll(filterMatching(list, evalContext));
        return set;
    }

    /**
     * Iterates the collection in its own order and skips nodes that toJsonFor rejects, so the
     * array can be shorter than the collection.
     */
    public static JSONArray toJsonArrayFor(final Collection<Condition> collection, final EvalContext evalContext) {
        final JSONArray array = new JSONArray();
        for (final Condition condition : collection) {
            final JSONObject jsonFor = condition.toJsonFor(evalContext);
            if (jsonFor != null) {
                array.put(jsonFor);
            }
        }
        return array;
    }

    // The name the operand looks up, e.g. a device attribute.
    @Override
    public String getKey() {
        // Returns the rule's spec text whatever the rule's kind, or null when there is no rule.
        return this.rule == null ? null : this.rule.spec;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String getType() {
        // String.valueOf gives the enum constant's name, or "null" when type is unset.
        return String.valueOf(this.type);
    }

    /**
     * Three-valued result: TRUE, FALSE, or null when the answer cannot be determined (invalid
     * operator, missing rule or operand, type mismatch, unsupported operator). Callers such as
     * filterMatching treat null as not matching.
     */
    public Boolean evaluate(final EvalContext evalContext) {
        if (this.type == ConditionType.INVALID) {
            ApptimizeLogger.info(Condition.TAG, Condition.strings[36]);
            return null;
        }
        if (this.type == ConditionType.VALUE || this.type == ConditionType.LIST || this.type == ConditionType.SET) {
            if (this.rule == null) {
                ApptimizeLogger.warningForced(Condition.TAG, Condition.strings[38]);
                return null;
            }
            // Read before the operand is fetched; the flag only affects string comparisons, where
            // it switches from case-insensitive equality to part-by-part ordering in
            // compareVersions.
            final boolean compareAsVersion = this.rule.compareAsVersion(evalContext);
            final Object value = this.getValue(evalContext);
            // A missing operand makes every scalar type unknown before any comparison runs.
            if (value == null) {
                return null;
            }
            if (this.type == ConditionType.VALUE) {
                return this.evaluateValue(value, compareAsVersion);
            }
            if (this.type == ConditionType.LIST) {
                return this.evaluateIn(value, compareAsVersion);
            }
            if (this.type == ConditionType.SET) {
                return this.evaluateSet(value);
            }
            return false;
        }
        else {
            if (this.type == ConditionType.COMPOUND) {
                return this.evaluateList(evalContext);
            }
            if (this.type == ConditionType.LOOKUP) {
                // LOOKUP ignores the rule and its operand and reads only the context's Lookup.
                return this.evaluateString(evalContext.getLookup());
            }
            ApptimizeLogger.error(Condition.TAG, Condition.strings[37] + this.type);
            return null;
        }
    }

    /**
     * Guards the type because it reads this.value as a single scalar, not a list or set.
     */
    private Boolean evaluateValue(final Object operand, final boolean compareAsVersion) {
        if (this.type != ConditionType.VALUE) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            ApptimizeLogger.info(Condition.TAG, Condition.strings[1]);
            return null;
        }
        return compareValues(operand, this.operator, this.value, compareAsVersion);
    }

    /**
     * Coerces mismatched string and number pairs before dispatch: a numeric actual against the
     * expected string "2.5" compares as 2.5, and if the string does not parse it stays a String
     * and the type check below returns null. Strings and numbers then go to their own comparers;
     * booleans answer IS_TRUE with no expected value, or compare against one of two fixed words.
     */
    private static Boolean compareValues(Object actual, final Operator operator, Object expected, final boolean compareAsVersion) {
        if (actual == null) {
            return null;
        }
        // Only the expected side is converted here and only the actual side below, so the number
        // keeps its type and the string side is turned into a Double.
        if (actual instanceof Number && expected instanceof String) {
            try {
                expected = Double.valueOf((String) expected);
            }
            catch (NumberFormatException ex) {}
        }
        if (actual instanceof String && expected instanceof Number) {
            try {
                actual = Double.valueOf((String) actual);
            }
            catch (NumberFormatException ex2) {}
        }
        if (actual instanceof String) {
            if (expected == null) {
                ApptimizeLogger.warning(Condition.TAG, Condition.strings[66]);
                return null;
            }
            if (!(expected instanceof String)) {
                ApptimizeLogger.warning(Condition.TAG, Condition.strings[65] + expected + Condition.strings[71] + expected.getClass() + Condition.strings[72]);
                return null;
            }
            return compareStrings((String) actual, operator, (String) expected, compareAsVersion);
        }
        if (actual instanceof Number) {
            if (expected == null) {
                ApptimizeLogger.warning(Condition.TAG, Condition.strings[68]);
                return null;
            }
            if (!(expected instanceof Number)) {
                ApptimizeLogger.warning(Condition.TAG, Condition.strings[69] + expected + Condition.strings[75] + expected.getClass() + Condition.strings[67]);
                return null;
            }
            return compareNumbers(((Number) actual).doubleValue(), operator, ((Number) expected).doubleValue());
        }
        // IS_TRUE with no expected value returns the boolean itself; with an expected value
        // present it falls through to the word comparison.
        if (actual instanceof Boolean && expected == null && operator == Operator.IS_TRUE) {
            return (Boolean) actual;
        }
        if (!(actual instanceof Boolean)) {
            return null;
        }
        if (!(expected instanceof String)) {
            return null;
        }
        // Two fixed strings from the table map to true and false; any other text is logged and
        // gives unknown.
        parse: {
            if (expected.equals(Condition.strings[74])) {
                expected = true;
                break parse;
            }
            if (expected.equals(Condition.strings[70])) {
                expected = false;
                break parse;
            }
            ApptimizeLogger.warning(Condition.TAG, Condition.strings[73] + expected);
            return null;
        }
        return compareBooleans(((Boolean) actual).booleanValue(), operator, ((Boolean) expected).booleanValue());
    }

    /**
     * Only EQUALS is answered; every other operator, NOT_EQUALS included, returns null.
     */
    private static Boolean compareBooleans(final boolean actual, final Operator operator, final boolean expected) {
        ApptimizeLogger.verboseForced(Condition.TAG, Condition.strings[80] + operatorName(operator) + Condition.strings[82] + actual + Condition.strings[79] + expected);
        if (operator != Operator.EQUALS) {
            ApptimizeLogger.warning(Condition.TAG, Condition.strings[81] + operator);
            return null;
        }
        return actual == expected;
    }

    /**
     * Compares with a tolerance of 1e-8 on the difference. For example 1.000000001 against 1 gives
     * a difference of 1e-9, so EQUALS, GREATER_OR_EQUAL and LESS_OR_EQUAL are true while
     * GREATER_THAN and NOT_EQUALS are false. Any operator other than the six comparisons returns
     * null.
     */
    private static Boolean compareNumbers(final double actual, final Operator operator, final double expected) {
        ApptimizeLogger.verboseForced(Condition.TAG, Condition.strings[4] + operatorName(operator) + Condition.strings[2] + actual + Condition.strings[3] + expected);
        final double difference = actual - expected;
        final double epsilon = 1E-8;
        if (operator == Operator.EQUALS) {
            return Math.abs(difference) < epsilon;
        }
        if (operator == Operator.NOT_EQUALS) {
            return Math.abs(difference) > epsilon;
        }
        if (operator == Operator.GREATER_THAN) {
            return difference > epsilon;
        }
        if (operator == Operator.GREATER_OR_EQUAL) {
            return difference > -epsilon;
        }
        if (operator == Operator.LESS_THAN) {
            return difference < -epsilon;
        }
        if (operator == Operator.LESS_OR_EQUAL) {
            return difference < epsilon;
        }
        return null;
    }

    /**
     * The regex operators are tried first, whatever compareAsVersion says. Without the version
     * flag only EQUALS and NOT_EQUALS are answered, ignoring case; with it all six comparisons go
     * through compareVersions, and a part too large for an int makes parseInt throw, which is
     * logged and returned as unknown.
     */
    private static Boolean compareStrings(final String actual, final Operator operator, final String expected, final boolean compareAsVersion) {
        ApptimizeLogger.verboseForced(Condition.TAG, Condition.strings[11] + operatorName(operator) + Condition.strings[14] + actual + Condition.strings[12] + expected);
        if (operator == Operator.MATCHES) {
            return matchesRegex(actual, expected);
        }
        if (operator == Operator.NOT_MATCHES) {
            // An invalid pattern stays unknown rather than being inverted to TRUE.
            final Boolean matchesRegex = matchesRegex(actual, expected);
            if (matchesRegex == null) {
                return null;
            }
            return !matchesRegex;
        }
        else {
            if (!compareAsVersion) {
                if (operator == Operator.EQUALS) {
                    return actual.toLowerCase().equals(expected.toLowerCase());
                }
                if (operator == Operator.NOT_EQUALS) {
                    return !actual.toLowerCase().equals(expected.toLowerCase());
                }
                return null;
            }
            else {
                try {
                    if (operator == Operator.EQUALS) {
                        return compareVersions(actual, expected) == 0;
                    }
                    if (operator == Operator.NOT_EQUALS) {
                        return compareVersions(actual, expected) != 0;
                    }
                    if (operator == Operator.GREATER_THAN) {
                        return compareVersions(actual, expected) > 0;
                    }
                    if (operator == Operator.GREATER_OR_EQUAL) {
                        return compareVersions(actual, expected) >= 0;
                    }
                    if (operator == Operator.LESS_THAN) {
                        return compareVersions(actual, expected) < 0;
                    }
                    if (operator != Operator.LESS_OR_EQUAL) {
                        return null;
                    }
                    return compareVersions(actual, expected) <= 0;
                }
                catch (NumberFormatException ex) {
                    ApptimizeLogger.error(Condition.TAG, Condition.strings[13], ex);
                    return null;
                }
            }
        }
    }

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, and matches() requires the whole text to match, not just
     * a substring. The pattern is compiled anew on each call, and an invalid one yields null.
     */
    private static Boolean matchesRegex(final String text, final String regex) {
        try {
            return Pattern.compile(regex, 2).matcher(text).matches();
        }
        catch (PatternSyntaxException ex) {
            ApptimizeLogger.errorForced(Condition.TAG, Condition.strings[5] + regex);
            return null;
        }
    }

    /**
     * Walks compound children depth first into the shared set; each leaf adds its resolved URL
     * unless that is null or empty, and the set drops duplicates.
     */
    private void collectKeys(final Set<String> set, final EvalContext evalContext) {
        if (this.value != null && this.type == ConditionType.COMPOUND) {
            for (final Condition condition : (List<Condition>) this.value) {
                condition.collectKeys(set, evalContext);
            }
            return;
        }
        final String key = this.resolveKey(evalContext);
        if (key == null || "".compareTo(key) == 0) {
            return;
        }
        set.add(key);
    }

    /**
     * Only KeyRule leaves produce anything: the rule's key selects a URL template from the
     * context's config, which buildUrl fills from the context's attributes and URL parameter. A
     * null key or a missing template throws DecodeException out of getKeys without being declared,
     * through sneakyThrow.
     */
    private String resolveKey(final EvalContext evalContext) {
        try {
            String template = null;
            if (!(this.rule instanceof KeyRule)) {
                return null;
            }
            final String key = ((KeyRule) this.rule).key;
            if (key != null) {
                template = evalContext.getConfig().getUrlTemplates().get(key);
            }
            if (template == null) {
                throw new DecodeException(Condition.strings[10]);
            }
            return buildUrl(template, evalContext.getAttributes(), evalContext.getUrlParameter());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills the template's placeholders, then appends one query parameter named by strings[0] that
     * carries parameterValue as decimal text, so 42 becomes "42". Returns null if any placeholder
     * lacks a value; text that is not a valid URL makes new URL throw MalformedURLException, which
     * is rethrown undeclared.
     */
    public static String buildUrl(final String template, final Map<String, Object> values, final int parameterValue) {
        try {
            final String substituted = substitutePlaceholders(template, values);
            if (substituted == null) {
                return null;
            }
            return appendQuery(new URL(substituted), Condition.strings[0], Integer.toString(parameterValue)).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finds placeholders with the pattern from strings[53], whose first group names the entry in
     * values; each value's toString is URL-encoded with the charset named by strings[54] before it
     * is inserted. The first placeholder with no entry, or a null one, aborts with null and
     * discards the partial result.
     */
    static String substitutePlaceholders(final String template, final Map<String, Object> values) {
        try {
            String input = template;
            final Pattern compile = Pattern.compile(Condition.strings[53]);
            Matcher matcher = compile.matcher(input);
            while (matcher.find()) {
                final Object value = values.get(matcher.group(1));
                if (value == null) {
                    return null;
                }
                final String encoded = URLEncoder.encode(value.toString(), Condition.strings[54]);
                // replaceFirst resets the matcher, so a fresh matcher over the new text is built;
                // resumeAt is where the inserted text ends, so a match starting at 10 replaced by
                // 5 encoded characters resumes at 15.
                input = matcher.replaceFirst(encoded);
                final int resumeAt = matcher.start(0) + encoded.length();
                matcher = compile.matcher(input);
                // continue searching after the text that was just inserted
                matcher.region(resumeAt, input.length());
            }
            return input;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Encodes name and value with charsets named in the table and appends them, after a separator
     * chosen by whether the URL already has a query, to the URL's full text; the result is parsed
     * again as a URL.
     */
    static URL appendQuery(final URL url, final String name, final String value) {
        try {
            final String query = url.getQuery();
            // separator depends on whether the URL already carries a query
            final String separator = query != null && query.length() != 0 ? "" : "";
            final String suffix = separator + URLEncoder.encode(name.toString(), Condition.strings[77]) + "" + URLEncoder.encode(value.toString(), Condition.strings[78]);
            return new URL(url.toString() + suffix);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a fresh set on each call; its members are built URLs, not raw key names.
     */
    public Set<String> getKeys(final EvalContext evalContext) {
        final HashSet<String> set = new HashSet<String>();
        this.collectKeys(set, evalContext);
        return set;
    }

    /**
     * Walks both strings' pattern matches in step, parsing each as an int and returning at the
     * first pair that differs. Once one string runs out of matches its parts count as 0, so parts
     * 1,2 against 1,2,0 compare equal while 1,2 against 1,2,1 gives -1. The loop ends after a
     * round in which neither matcher finds anything, and that final round compares 0 with 0.
     */
    static int compareVersions(final String version, final String otherVersion) {
        final Matcher matcher = Condition.versionPattern.matcher(version);
        final Matcher matcher2 = Condition.versionPattern.matcher(otherVersion);
        boolean found = true;
        boolean found2 = true;
        while (found || found2) {
            int part = 0;
            found = matcher.find();
            if (found) {
                part = Integer.parseInt(matcher.group());
            }
            int part2 = 0;
            found2 = matcher2.find();
            if (found2) {
                part2 = Integer.parseInt(matcher2.group());
            }
            if (part < part2) {
                return -1;
            }
            if (part > part2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Scans the list for an item equal to the operand, first by equals and then through
     * compareValues with EQUALS, so the number 3 matches the string "3" and string items compare
     * case-insensitively or as versions. A match ends the scan at once; otherwise any null item or
     * incomparable pair makes the result unknown. For example operand "a" against [null, "a"] is
     * TRUE, but against [null, "b"] is null, not FALSE. NOT_IN negates only a known result.
     */
    private Boolean evaluateIn(final Object operand, final boolean compareAsVersion) {
        if (this.type != ConditionType.LIST) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        final List<?> list = (List<?>) this.value;
        if (operand == null) {
            ApptimizeLogger.info(Condition.TAG, Condition.strings[59]);
            return null;
        }
        ApptimizeLogger.verboseForced(Condition.TAG, Condition.strings[55] + operatorName(this.operator) + Condition.strings[58] + operand + Condition.strings[60] + list);
        Boolean result = Boolean.FALSE;
        for (final Object next : list) {
            if (next == null) {
                result = null;
                ApptimizeLogger.verboseForced(Condition.TAG, Condition.strings[57] + operand + Condition.strings[56]);
                continue;
            }
            if (operand.equals(next)) {
                result = Boolean.TRUE;
                ApptimizeLogger.verboseForced(Condition.TAG, Condition.strings[62] + operand + Condition.strings[61] + next);
                break;
            }
            final Boolean compareValues = compareValues(operand, Operator.EQUALS, next, compareAsVersion);
            if (compareValues == null) {
                result = null;
                continue;
            }
            if (compareValues) {
                result = Boolean.TRUE;
                break;
            }
        }
        if (result == null) {
            return null;
        }
        if (this.operator == Operator.NOT_IN) {
            return !result;
        }
        if (this.operator == Operator.IN) {
            return result;
        }
        return null;
    }

    /**
     * The operand must be a Set, or the cast throws ClassCastException; the result is TRUE when
     * the two sets share at least one member by equals, so a stored null member matches a null in
     * the operand. The stored set is copied before retainAll, so it is never modified.
     */
    private Boolean evaluateSet(final Object operand) {
        if (this.type != ConditionType.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        final Set<?> set = (Set<?>) this.value;
        if (operand == null) {
            ApptimizeLogger.info(Condition.TAG, Condition.strings[30]);
            return null;
        }
        ApptimizeLogger.verboseForced(Condition.TAG, Condition.strings[27] + operatorName(this.operator) + Condition.strings[28] + operand + Condition.strings[29] + set);
        final Set<?> actual = (Set<?>) operand;
        final HashSet<Object> common = new HashSet<Object>(set);
        common.retainAll(actual);
        return new Boolean(!common.isEmpty());
    }

    /**
     * Kleene logic over the children: AND returns FALSE at the first false child, otherwise null
     * if any child was missing or unknown, else TRUE; OR mirrors this with TRUE. For example AND
     * over [true, null, false] is FALSE, and over [true, null] is null. An empty child list is
     * unknown for every operator.
     */
    private Boolean evaluateList(final EvalContext evalContext) {
        if (this.type != ConditionType.COMPOUND) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        final List<Condition> list = (List<Condition>) this.value;
        if (list.size() < 1) {
            ApptimizeLogger.debugForced(Condition.TAG, Condition.strings[33]);
            return null;
        }
        if (this.operator == Operator.AND) {
            Boolean result = Boolean.TRUE;
            for (final Condition condition : list) {
                if (condition == null) {
                    result = null;
                    continue;
                }
                final Boolean evaluate = condition.evaluate(evalContext);
                if (evaluate == null) {
                    result = null;
                    continue;
                }
                if (!evaluate) {
                    result = Boolean.FALSE;
                    return result;
                }
            }
            return result;
        }
        if (this.operator == Operator.OR) {
            Boolean result = Boolean.FALSE;
            for (final Condition condition : list) {
                if (condition == null) {
                    result = null;
                    continue;
                }
                final Boolean evaluate = condition.evaluate(evalContext);
                if (evaluate == null) {
                    result = null;
                    continue;
                }
                if (evaluate) {
                    result = Boolean.TRUE;
                    return result;
                }
            }
            return result;
        }
        // NOT needs exactly one child and inverts only a known result.
        if (this.operator == Operator.NOT) {
            if (list.size() != 1) {
                ApptimizeLogger.error(Condition.TAG, Condition.strings[35]);
                return null;
            }
            final Condition condition = list.get(0);
            if (condition == null) {
                return null;
            }
            final Boolean evaluate = condition.evaluate(evalContext);
            if (evaluate == null) {
                return null;
            }
            return !evaluate;
        }
        // RESULT_UNKNOWN is TRUE when its single child is missing or evaluates to unknown, and
        // RESULT_KNOWN is its opposite; whether a known child is true or false does not matter.
        if (this.operator != Operator.RESULT_UNKNOWN && this.operator != Operator.RESULT_KNOWN) {
            return null;
        }
        if (list.size() != 1) {
            ApptimizeLogger.error(Condition.TAG, Condition.strings[32] + operatorName(this.operator) + Condition.strings[34]);
            return null;
        }
        final Condition condition = list.get(0);
        if (condition == null) {
            return this.operator == Operator.RESULT_UNKNOWN;
        }
        final Boolean evaluate = condition.evaluate(evalContext);
        if (evaluate == null) {
            return this.operator == Operator.RESULT_UNKNOWN;
        }
        return this.operator != Operator.RESULT_UNKNOWN;
    }

    /**
     * The stored value is read as a key name in the Lookup or, for the OPERATOR_ operators, as an
     * operator name checked through parseOperator. IS_NULL is true both when the key is absent and
     * when it maps to null, while EXISTS checks only presence. A non-string or null value is
     * treated like an absent key: IS_NULL, NOT_EXISTS and OPERATOR_UNSUPPORTED give TRUE and their
     * opposites FALSE.
     */
    private Boolean evaluateString(final Lookup lookup) {
        if (this.value != null && this.value instanceof String) {
            if (this.operator == Operator.IS_NULL) {
                return lookupValue((String) this.value, lookup) == null;
            }
            if (this.operator == Operator.IS_NOT_NULL) {
                return lookupValue((String) this.value, lookup) != null;
            }
            if (this.operator == Operator.EXISTS) {
                return hasKey((String) this.value, lookup);
            }
            if (this.operator == Operator.NOT_EXISTS) {
                return !hasKey((String) this.value, lookup);
            }
            if (this.operator == Operator.OPERATOR_SUPPORTED) {
                return parseOperator((String) this.value) != Operator.UNRECOGNIZED;
            }
            if (this.operator == Operator.OPERATOR_UNSUPPORTED) {
                return parseOperator((String) this.value) == Operator.UNRECOGNIZED;
            }
            ApptimizeLogger.warning(Condition.TAG, Condition.strings[6] + operatorName(this.operator));
        }
        else {
            if (this.operator == Operator.IS_NULL || this.operator == Operator.NOT_EXISTS || this.operator == Operator.OPERATOR_UNSUPPORTED) {
                return Boolean.TRUE;
            }
            if (this.operator == Operator.IS_NOT_NULL || this.operator == Operator.EXISTS || this.operator == Operator.OPERATOR_SUPPORTED) {
                return Boolean.FALSE;
            }
            ApptimizeLogger.warning(Condition.TAG, Condition.strings[7] + operatorName(this.operator));
        }
        return null;
    }

    /**
     * Precondition: rule is non-null, which evaluate checks first. Asks the rule for the operand
     * and, when it is null, lets the rule report the missing value before returning null. Any
     * other type throws IllegalStateException.
     */
    private Object getValue(final EvalContext evalContext) {
        if (this.type == ConditionType.VALUE || this.type == ConditionType.LIST || this.type == ConditionType.SET) {
            final Object operand = this.rule.getValue(evalContext);
            if (operand == null) {
                this.rule.reportMissingValue();
            }
            return operand;
        }
        throw new IllegalStateException(Condition.strings[31]);
    }

    /**
     * Checks presence first, so an absent key returns null without calling get; a RuntimeException
     * from get is logged and also becomes null, which IS_NULL then answers as TRUE.
     */
    private static Object lookupValue(final String key, final Lookup lookup) {
        if (!hasKey(key, lookup)) {
            return null;
        }
        try {
            final Object found = lookup.get(key);
            if (found == null) {
                ApptimizeLogger.debugForced(Condition.TAG, Condition.strings[17] + key);
            }
            return found;
        }
        catch (RuntimeException ex) {
            ApptimizeLogger.error(Condition.TAG, Condition.strings[19] + key, ex);
            ApptimizeLogger.debugForced(Condition.TAG, Condition.strings[18] + key);
            return null;
        }
    }

    /**
     * Logs each absent key, so every missing lookup leaves a debug line.
     */
    private static boolean hasKey(final String key, final Lookup lookup) {
        final boolean found = lookup.contains(key);
        if (!found) {
            ApptimizeLogger.debugForced(Condition.TAG, Condition.strings[16] + key + Condition.strings[15]);
        }
        return found;
    }

    /**
     * An unknown name comes back as UNRECOGNIZED after a forced warning, and callers compare
     * against that value.
     */
    static Operator parseOperator(final String name) {
        final Operator fromString = Operator.fromString(name);
        if (fromString == Operator.UNRECOGNIZED) {
            ApptimizeLogger.warningForced(Condition.TAG, Condition.strings[9] + name + Condition.strings[8]);
        }
        return fromString;
    }

    /**
     * Logs but still returns the name for UNRECOGNIZED, so serialization carries on.
     */
    static String operatorName(final Operator operator) {
        if (operator == Operator.UNRECOGNIZED) {
            ApptimizeLogger.warning(Condition.TAG, Condition.strings[63] + operator + Condition.strings[64]);
        }
        return operator.toString();
    }

    /**
     * Any operator without a table entry, UNRECOGNIZED included, gets INVALID, which evaluate
     * answers with null.
     */
    static ConditionType typeOf(final Operator operator) {
        if (Condition.operatorTypes.containsKey(operator)) {
            return Condition.operatorTypes.get(operator);
        }
        ApptimizeLogger.warning(Condition.TAG, Condition.strings[26] + operator + Condition.strings[25]);
        return ConditionType.INVALID;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(x) so their code
        // path visibly ends there.
        throw (T) thrown;
    }
}

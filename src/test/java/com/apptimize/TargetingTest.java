/*
 * Tests the condition logic and the configuration model. Conditions evaluate to true, false, or
 * null for unknown, and compound operators combine these three values. Helper builders create
 * conditions and device attribute contexts, and each test feeds them known attributes and checks
 * the result of each operator. Further tests parse version-only and malformed configurations,
 * check that bucket hashing yields null, walk an experiment tree through the filter stack used by
 * EventProcessor, and round-trip the value converters and the ordinal map of event types.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Targeting and the configuration model. The SDK's JSON keys are hidden strings and decode to "", so every key the
// code reads or writes is "": inputs here use that key only, and conditions with real operators are made through
// Condition's own constructor, because from JSON the colliding keys leave only operator-less (invalid) conditions.
@RunWith(RobolectricTestRunner.class)
public class TargetingTest {

    /**
     * Calls the private constructor through reflection. The condition type comes from
     * Condition.typeOf for the operator, and the lifecycle manager is null.
     */
    private static Condition cond(Operator op, Rule rule, Object value) throws Exception {
        Constructor<Condition> c = Condition.class.getDeclaredConstructor(
                ConditionType.class, Rule.class, Operator.class, Object.class, LifecycleManager.class);
        c.setAccessible(true);
        return c.newInstance(Condition.typeOf(op), rule, op, value, null);
    }

    /**
     * Takes alternating name and value pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException. The map becomes the attributes of an EvalContext with no
     * rule.
     */
    private static EvalContext device(Object... keyValues) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            attributes.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new EvalContext(null, attributes, null, null, null, null, -1);
    }

    private static Condition is(boolean truth) throws Exception {
        // Compares os with "android" or "ios", so on a device with os "android" this gives a fixed
        // true or false.
        return cond(Operator.EQUALS, new ValueRule("os"), truth ? "android" : "ios");
    }

    // A condition from JSON, as the code reads it, and back.
    @Test
    public void conditionFromJsonWithTheBlankKeys() throws Exception {
        Condition empty = Condition.fromJson(new JSONObject(), null);
        assertNull(empty.evaluate(device("os", "android")));
        JSONObject written = empty.toJson();
        assertEquals("{\"\":\"UNRECOGNIZED\"}", written.toString());
        try {
            // Under one key, the value, expression and percent operands are all present: more than one operand.
            Condition.fromJson(written, null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    // True, false or unknown for each operator and type, and the missing value.
    @Test
    public void valueConditions() throws Exception {
        EvalContext d = device("os", "Android", "level", 5, "tags", new HashSet<String>(Arrays.asList("a", "b")));
        // The attribute is "Android", so both results show that the equality checks ignore case.
        assertEquals(true, cond(Operator.EQUALS, new ValueRule("os"), "android").evaluate(d));
        assertEquals(false, cond(Operator.NOT_EQUALS, new ValueRule("os"), "ANDROID").evaluate(d));
        assertEquals(true, cond(Operator.MATCHES, new ValueRule("os"), "andr.*").evaluate(d));
        // A string operand "3" is compared numerically with the integer 5. The next two lines
        // compare 5 with 5 and with 5.0, showing that an int and a double with the same value
        // count as equal.
        assertEquals(true, cond(Operator.GREATER_THAN, new ValueRule("level"), "3").evaluate(d));
        assertEquals(false, cond(Operator.LESS_THAN, new ValueRule("level"), 5).evaluate(d));
        assertEquals(true, cond(Operator.LESS_OR_EQUAL, new ValueRule("level"), 5.0).evaluate(d));
        // An ordering test on a non-numeric value, or an invalid pattern such as "(", yields null,
        // not an exception.
        assertNull(cond(Operator.GREATER_THAN, new ValueRule("os"), "a").evaluate(d));
        assertNull(cond(Operator.MATCHES, new ValueRule("os"), "(").evaluate(d));
        assertNull("missing attribute", cond(Operator.EQUALS, new ValueRule("absent"), "x").evaluate(d));
        // IS_TRUE needs no operand. The attribute's boolean alone decides the result.
        assertEquals(true, cond(Operator.IS_TRUE, new ValueRule("flag"), null).evaluate(device("flag", true)));

        assertEquals(true, cond(Operator.IN, new ValueRule("os"), Arrays.asList("ios", "android")).evaluate(d));
        assertEquals(false, cond(Operator.NOT_IN, new ValueRule("level"), Arrays.<Object>asList(1, 5)).evaluate(d));
        // "android" matches neither element, and the null element makes the answer unknown rather
        // than false.
        assertNull(cond(Operator.IN, new ValueRule("os"), Arrays.asList("ios", null)).evaluate(d));
        // INTERSECTS is true when the device set {a, b} shares any element with the operand set.
        assertEquals(true, cond(Operator.INTERSECTS, new ValueRule("tags"), Collections.singleton("b")).evaluate(d));
        assertEquals(false, cond(Operator.INTERSECTS, new ValueRule("tags"), Collections.singleton("c")).evaluate(d));
    }

    @Test
    public void compoundAndLookupConditions() throws Exception {
        EvalContext d = device("os", "android", "nothing", null);
        Condition unknown = cond(Operator.EQUALS, new ValueRule("absent"), "x");
        // AND of true and unknown stays unknown, while any false makes it false. OR with a true
        // child is true even beside an unknown.
        assertNull(cond(Operator.AND, null, Arrays.asList(is(true), unknown)).evaluate(d));
        assertEquals(false, cond(Operator.AND, null, Arrays.asList(unknown, is(false))).evaluate(d));
        assertEquals(true, cond(Operator.OR, null, Arrays.asList(unknown, is(true))).evaluate(d));
        assertEquals(true, cond(Operator.NOT, null, Arrays.asList(is(false))).evaluate(d));
        // NOT inverts a single child. With two children the result is null.
        assertNull(cond(Operator.NOT, null, Arrays.asList(is(false), is(true))).evaluate(d));
        // These two report whether the child's result is unknown, so they turn null into a
        // definite answer.
        assertEquals(true, cond(Operator.RESULT_UNKNOWN, null, Arrays.asList(unknown)).evaluate(d));
        assertEquals(false, cond(Operator.RESULT_KNOWN, null, Arrays.asList(unknown)).evaluate(d));
        // OR with no children is null, not false.
        assertNull(cond(Operator.OR, null, new ArrayList<Condition>()).evaluate(d));

        // For these lookups the operand is an attribute name. "nothing" is present with a null
        // value, while "absent" is missing, which is why EXISTS and IS_NULL are both true for the
        // first name.
        assertEquals(true, cond(Operator.EXISTS, null, "nothing").evaluate(d));
        assertEquals(true, cond(Operator.IS_NULL, null, "nothing").evaluate(d));
        assertEquals(false, cond(Operator.IS_NOT_NULL, null, "absent").evaluate(d));
        assertEquals(true, cond(Operator.NOT_EXISTS, null, "absent").evaluate(d));
        // Checks an operator by name: INTERSECTS is known and LIKE is not.
        assertEquals(true, cond(Operator.OPERATOR_SUPPORTED, null, "INTERSECTS").evaluate(d));
        assertEquals(true, cond(Operator.OPERATOR_UNSUPPORTED, null, "LIKE").evaluate(d));
    }

    @Test
    public void unknownOperatorIsInvalidAndUnknown() throws Exception {
        // An unknown name parses to UNRECOGNIZED instead of throwing, and that operator's type is
        // INVALID.
        assertSame(Operator.UNRECOGNIZED, Condition.parseOperator("LIKE"));
        assertSame(ConditionType.INVALID, Condition.typeOf(Operator.UNRECOGNIZED));
        assertNull(cond(Operator.UNRECOGNIZED, new ValueRule("os"), "android").evaluate(device("os", "android")));
        // Without a rule to read an attribute through, even a matching value evaluates to null.
        assertNull("no operand", cond(Operator.EQUALS, null, "android").evaluate(device("os", "android")));
    }

    // A configuration parses into the rule tree by its type and writes back.
    @Test
    public void configurationParsesIntoTheTreeAndWritesBack() throws Exception {
        JSONObject json = new JSONObject("{\"\":4}");
        Attribute root = Attribute.fromJson(json, null);
        assertTrue(root instanceof Check);
        assertEquals(4, ((Check) root).getVersion());
        assertTrue(((Check) root).getEvents().isEmpty());
        // A version-only configuration writes back the exact input text.
        assertEquals(json.toString(), root.toJson().toString());

        assertEquals("{}", ExperimentConfig.fromJson(new JSONObject(), null).toJson().toString());
        // A string value gives a StringAttribute, and a blank string gives a BytesFilter instead.
        BaseAttribute text = BaseAttribute.fromJson(new JSONObject("{\"\":\"device\"}"));
        assertEquals("device", ((StringAttribute) text).getValue());
        assertEquals("{\"\":\"device\"}", text.toJson().toString());
        assertTrue(BaseAttribute.fromJson(new JSONObject("{\"\":\"\"}")) instanceof BytesFilter);
    }

    @Test
    public void badConfigurationJson() throws Exception {
        try {
            // A number under the key is not a rule tree and throws DecodeException, while a string
            // there throws JSONException.
            Attribute.fromJson(new JSONObject("{\"\":3}"), null);
            fail();
        } catch (DecodeException e) {
            // not a rule tree
        }
        try {
            Attribute.fromJson(new JSONObject("{\"\":\"x\"}"), null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
        try {
            // Pre-filters and conditions share the one key, so a pre-filter is read as a condition as well.
            ExperimentConfig.fromJson(new JSONObject("{\"\":[{\"\":\"device\"}]}"), null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    // The bucket. The digest names are hidden strings too, so hashing has no algorithm and the bucket is unknown.
    @Test
    public void bucketIsHashedFromThePreFilters() throws Exception {
        // The private constructor takes the pre-filters, metadata, targeting and child nodes.
        Constructor<ExperimentConfig> c = ExperimentConfig.class.getDeclaredConstructor(
                List.class, Metadata.class, Targeting.class, List.class);
        c.setAccessible(true);
        Metadata none = new Metadata(Collections.<Condition>emptyList());
        Targeting all = new Targeting(Collections.<Condition>emptyList());
        ExperimentConfig noFilters = c.newInstance(new ArrayList<BaseAttribute>(), none, all, new ArrayList<ExperimentNode>());
        // hashBucket yields null both without pre-filters and with two pre-filters plus a device
        // value.
        assertNull(noFilters.hashBucket("00ff", null));
        ExperimentConfig filtered = c.newInstance(Arrays.asList(new StringAttribute("salt"), new BytesFilter()),
                none, all, new ArrayList<ExperimentNode>());
        assertNull(filtered.hashBucket("00ff", "device"));
    }

    // The walk with the filter stack, joined as EventProcessor joins it; yields what is enabled, tracked and visible.
    @Test
    public void walkAppliesTheFilterStack() throws Exception {
        Metadata noAny = new Metadata(Collections.<Condition>emptyList());
        Event shown = new Event(10, 1, "e", noAny, new Targeting(Arrays.asList(is(true))),
                new ArrayList<VariantRule>(), new ArrayList<VariantOption>());
        Event hidden = new Event(11, 1, "e", noAny, new Targeting(Arrays.asList(is(true), is(false))),
                new ArrayList<VariantRule>(), new ArrayList<VariantOption>());
        // Its metadata holds a false and a true condition, and its targeting is false. This is the
        // only event the visitor below must see as tracked.
        Event tracked = new Event(12, 1, "e", new Metadata(Arrays.asList(is(false), is(true))),
                new Targeting(Arrays.asList(is(false))), new ArrayList<VariantRule>(), new ArrayList<VariantOption>());
        List<Event> events = Arrays.asList(shown, hidden, tracked);
        // The bucket is unknown (-1, see above): [-1, 0) holds it, [0, 100) does not.
        ExperimentNode inRange = new ExperimentNode(1, "e", BucketRangeList.fromJson(new JSONArray("[[-1,0]]")),
                noAny, new Targeting(Collections.<Condition>emptyList()), events);
        ExperimentNode outOfRange = new ExperimentNode(1, "e", BucketRangeList.fromJson(new JSONArray("[[0,100]]")),
                noAny, new Targeting(Collections.<Condition>emptyList()), events);
        assertEquals("[[0,100]]", outOfRange.getBucketRanges().toJson().toString());

        // In range, the event whose targeting is true shows, and the one whose targeting has a
        // false condition does not.
        assertEquals("{10=true, 11=false, 12=true}", walk(inRange, new HashSet<Long>()));
        // Out of range, event 10 turns off and 12 stays on.
        assertEquals("{10=false, 11=false, 12=true}", walk(outOfRange, new HashSet<Long>()));
        // With 11 in the id set, 11 turns on and both 10 and 12 turn off, so the set outweighs
        // targeting.
        assertEquals("{10=false, 11=true, 12=false}", walk(inRange, new HashSet<Long>(Arrays.asList(11L))));
    }

    /**
     * Builds the four filters, registers them on the BucketInfo, and wires the combined filter to
     * the range, condition and id-set filters, with the range bounded by the BucketInfo. The
     * visitor records combined.peek() for each Event it reaches.
     */
    private static String walk(ExperimentNode root, Set<Long> ids) {
        final ConditionStateFilter conditionFilter = new ConditionStateFilter(device("os", "android"));
        RangeFilter range = new RangeFilter();
        final BooleanStateFilter combined = new BooleanStateFilter();
        IdSetFilter workSet = new IdSetFilter(ids);
        // A TreeMap keeps the ids sorted, so toString gives a fixed order such as {10=..., 11=...,
        // 12=...}.
        final Map<Long, Boolean> shown = new java.util.TreeMap<Long, Boolean>();
        BucketInfo pad = new BucketInfo(null, "device", new NodeVisitor() {
            @Override
            public void visit(RuleNode node) {
                if (node instanceof Event) {
                    shown.put(((Event) node).getId(), combined.peek());
                    // The condition filter must report tracked for event 12 only.
                    assertEquals(((Event) node).getId() == 12, conditionFilter.isTracked());
                }
            }
        });
        pad.addRule(conditionFilter).addRule(workSet).addRule(range).addRule(combined);
        BooleanStateFilter.setSettingsFilter(combined, range);
        BooleanStateFilter.setConditionFilter(combined, conditionFilter);
        BooleanStateFilter.setDeviceFilter(combined, workSet);
        RangeFilter.setBounds(range, pad);
        root.accept(pad);
        return shown.toString();
    }

    // Value converters and the event-type switch map.
    @Test
    public void convertersAndSwitchMap() throws Exception {
        EnumOrdinalConverter<Mode> modes = new EnumOrdinalConverter<Mode>(Mode.class);
        // A constant and null both survive the round trip through the converter.
        assertSame(Mode.PASSIVE, modes.fromSerialized(modes.toSerialized(Mode.PASSIVE)));
        assertNull(modes.fromSerialized(modes.toSerialized(null)));
        try {
            // Deserializing 7 throws JSONException rather than returning a constant.
            modes.fromSerialized(7);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
        // 1.5 is exact in both float and double, so a delta of 0 is allowed. A null CharSequence
        // serializes to "".
        assertEquals(1.5f, new FloatNumberConverter().fromSerialized(1.5d), 0f);
        assertEquals("", new StringCharSequenceConverter().toSerialized(null));
        assertEquals(Long.valueOf(42), new LongParser().parse("42"));

        Set<Integer> cases = new HashSet<Integer>();
        for (QueuedEventType type : QueuedEventType.values()) {
            // The map is indexed by each type's ordinal. The collected set being exactly 1 to 6
            // means every type maps to a value in that range, all six values are used, and none
            // maps to 0.
            cases.add(QueuedEventTypeOrdinalMap.ordinalMap[type.ordinal()]);
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6)), cases);
    }
}

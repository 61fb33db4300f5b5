/*
 * JSON object filled at construction with three entries for a variant: its id as a long, and the
 * primary and secondary values the Event gives for the EvalContext. The inputs are kept as fields
 * alongside the JSON content.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariantJson extends JSONObject {

    final Long variantId;
    final Event variant;
    final DashboardClient tracker;
    final EvalContext context;

    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode("")
    };

    // Strings are stored XOR-masked with a five-character key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    VariantJson(DashboardClient tracker, Long variantId, Event variant, EvalContext context) throws JSONException {
        super();
        this.tracker = tracker;
        this.variantId = variantId;
        this.variant = variant;
        this.context = context;

        // Unboxing means a null variantId throws here, before any value is computed.
        this.put(STRINGS[1], variantId.longValue());
        // With org.json, putting a null value removes the key, so a null primary or secondary
        // value leaves that entry out; any JSONException goes to the caller.
        this.put(STRINGS[0], variant.primaryValue(context));
        this.put(STRINGS[2], variant.secondaryValue(context));
    }
}

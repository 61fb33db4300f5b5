/*
 * Holds one experiment configuration parsed from JSON: pre-filter attributes, metadata, targeting
 * and child experiment nodes, all fixed after construction. fromJson and toJson mirror each other,
 * treating absent filter and experiment arrays as empty lists, while metadata and targeting read
 * from and write into the same flat object. hashBucket passes each pre-filter through an inner
 * digest into an outer one and turns the final digest into a 30-bit bucket. As a RuleNode it
 * reports metadata conditions as its any-conditions, targeting conditions as its all-conditions
 * and the experiments as its children.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * An experiment configuration: pre-filters, metadata and targeting conditions,
 * and the experiments it holds.
 */
public class ExperimentConfig implements Visitable, RuleNode {
    private static final String TAG = ExperimentConfig.class.getSimpleName();
    private final List<BaseAttribute> filters;
    private final Metadata metadata;
    private final Targeting targeting;
    private final List<ExperimentNode> experiments;
    /**
     * Same experiments typed as RuleNode for getChildren; a separate list is needed because a
     * List<ExperimentNode> cannot be returned as a List<RuleNode>.
     */
    private final List<RuleNode> variants;
    private static final String[] STRINGS;

    static {
        // Decoded once at class load with this class's own key cycle; the indexes used below refer
        // to positions in this array.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Same position-modulo-5 XOR scheme as in Attribute but with a different key set, so encoded
     * entries from one class do not decode correctly in the other.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private ExperimentConfig(final List<BaseAttribute> filters, final Metadata metadata,
                             final Targeting targeting, final List<ExperimentNode> experiments) {
        // The stored lists are read-only views of the lists passed in.
        this.filters = Collections.unmodifiableList(filters);
        this.metadata = metadata;
        this.targeting = targeting;
        this.experiments = Collections.unmodifiableList(experiments);
        variants = Collections.unmodifiableList(new ArrayList<RuleNode>(experiments));
    }

    /**
     * Construct this class's instance from a json object
     *
     * @param json the object to construct this instance from
     * @param lifecycleManager configuration state.
     * @return the instance of this class constructed from the json
     */
    @SneakyThrows
    public static ExperimentConfig fromJson(JSONObject json, final LifecycleManager lifecycleManager) {
        // A missing filters or experiments array yields an empty list rather than an error;
        // @SneakyThrows lets checked exceptions from the element parsers escape without being
        // declared.
        List<BaseAttribute> filters = new ArrayList<BaseAttribute>();
        JSONArray filtersJson = json.optJSONArray(STRINGS[8]);
        if(filtersJson != null) {
            for (int i = 0; i != filtersJson.length(); i++) {
                filters.add(BaseAttribute.fromJson(filtersJson.getJSONObject(i)));
            }
        }
        // Metadata and targeting are parsed from the same top-level object, not from nested keys
        // here.
        Metadata metadata = Metadata.fromJson(json, lifecycleManager);
        Targeting options = Targeting.fromJson(json, lifecycleManager);
        List<ExperimentNode> experiments = new ArrayList<ExperimentNode>();
        JSONArray experimentsJson = json.optJSONArray(STRINGS[7]);
        if(experimentsJson != null) {
            for (int i = 0; i != experimentsJson.length(); i++) {
                experiments.add(ExperimentNode.fromJson(experimentsJson.getJSONObject(i), lifecycleManager));
            }
        }
        return new ExperimentConfig(filters, metadata, options, experiments);
    }

    /**
     * Serializes the receiver to json.
     */
    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Empty lists are left out, which fromJson reads back as empty lists, so a round trip
        // keeps the same content.
        if(!filters.isEmpty()) {
            JSONArray filterArray = new JSONArray();
            for(BaseAttribute filter : filters) {
                filterArray.put(filter.toJson());
            }
            json.put(STRINGS[10], filterArray);
        }
        // Metadata and targeting write their own fields into this same object.
        metadata.writeTo(json);
        targeting.writeTo(json);
        if(!experiments.isEmpty()) {
            JSONArray experimentArray = new JSONArray();
            for(ExperimentNode experiment : experiments) {
                experimentArray.put(experiment.toJson());
            }
            json.put(STRINGS[9], experimentArray);
        }
        return json;
    }

    /**
     * Hashes the pre-filters of this config into a bucket number.
     *
     * @param hexValue hex-encoded bytes hashed for byte filters when textValue is null
     * @param textValue text whose bytes are hashed for byte filters, if not null
     * @return the bucket, or null if there are no pre-filters or hashing fails
     */
    public Integer hashBucket(String hexValue, String textValue) {
        // Without pre-filters there is nothing to hash, so the caller gets null instead of a
        // bucket.
        if (filters.isEmpty()) {
            ApptimizeLogger.debugForced(TAG, STRINGS[20]);
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(STRINGS[16]);
            String filterLog;
            // textValue wins when both are given: its bytes are what byte filters hash, and
            // hexValue is then never parsed.
            if (textValue != null) {
                filterLog = buildDigestInput(STRINGS[14], textValue.getBytes(STRINGS[13]), md);
            } else {
                // An odd-length or non-hex hexValue makes hexToBytes throw
                // IllegalArgumentException, which is caught below and yields null.
                filterLog = buildDigestInput(hexValue, hexToBytes(hexValue), md);
            }
            byte[] mdbuf = md.digest();
            // Example: if the last four digest bytes are FF 00 00 01, the combined int is
            // 0xFF000001 and the mask leaves 0x3F000001, so a bucket always falls in 0 to
            // 1073741823.
            int offset = mdbuf.length - 4;
            // big-endian int from the last four digest bytes, limited to 30 bits
            int bucket = ((mdbuf[offset + 3] & 0xff) | (mdbuf[offset + 2] & 0xff) << 8
                    | (mdbuf[offset + 1] & 0xff) << 16 | (mdbuf[offset] & 0xff) << 24) & 0x3fffffff;
            ApptimizeLogger.debugForced(TAG, STRINGS[17] + filterLog + STRINGS[15] + String.valueOf(bucket));
            return bucket;
        } catch (NoSuchAlgorithmException e) {
            ApptimizeLogger.error(TAG, STRINGS[12], e);
        } catch (UnsupportedEncodingException e) {
            ApptimizeLogger.error(TAG, STRINGS[19], e);
        } catch (IllegalArgumentException iaex) {
            ApptimizeLogger.debugForced(TAG, STRINGS[18] + iaex.getMessage());
        } catch (HashException e) {
            ApptimizeLogger.debugForced(TAG, STRINGS[11] + e.getMessage());
        }
        return null;
    }

    /**
     * Walks the filters in list order, so reordering them changes the bucket. Each filter's input
     * is hashed by innerDigest, whose digest() call also resets it, and that result is fed into
     * the caller's digest; string filters hash their own value, byte filters hash filterBytes.
     * Returns a log text built from the values used, and any other attribute type aborts with
     * HashException.
     */
    private String buildDigestInput(String value, byte[] filterBytes, MessageDigest digest)
            throws HashException, NoSuchAlgorithmException, UnsupportedEncodingException {
        String filterLog = "";
        MessageDigest innerDigest = MessageDigest.getInstance(STRINGS[6]);

        for (BaseAttribute filterAttr : filters) {
            if (filterAttr instanceof StringAttribute) {
                String val = ((StringAttribute)filterAttr).getValue();
                innerDigest.update(val.getBytes(STRINGS[5]));
                digest.update(innerDigest.digest());
                filterLog += val + STRINGS[3];
            } else if (filterAttr instanceof BytesFilter) {
                innerDigest.update(filterBytes);
                digest.update(innerDigest.digest());
                filterLog += value + STRINGS[2];
            } else {
                throw new HashException(STRINGS[4] + filterAttr);
            }
        }
        return filterLog;
    }

    /**
     * Converts pairs of hex digits into bytes, high digit first; for example "a3" gives 10*16+3 =
     * 163, stored as byte -93.
     */
    private static byte[] hexToBytes(String s) {
        s = s.replace("", "");
        int len = s.length();
        // An odd length cannot be split into whole bytes, so it is rejected before any parsing.
        if (len%2 != 0 ) {
            throw new IllegalArgumentException(STRINGS[1] + s);
        }
        byte[] data = new byte[len / 2];
        for(int i = 0; i < len; i+=2) {
            int hi = hexDigit(s.charAt(i));
            int lo = hexDigit(s.charAt(i+1));
            // Character.digit returns -1 for a character that is not a hex digit, so either half
            // of the pair being -1 rejects the input.
            if(hi == -1 || lo == -1) {
                throw new IllegalArgumentException(STRINGS[0] + s);
            }
            data[i/2] = (byte) (hi * 16 + lo);
        }
        return data;
    }

    private static int hexDigit(char c) {
        return Character.digit(c, 16);
    }

    /**
     * Metadata conditions act as this node's any-conditions and targeting conditions as its
     * all-conditions.
     */
    @Override
    public List<Condition> getAnyConditions() {
        return metadata.getConditions();
    }

    @Override
    public List<Condition> getAllConditions() {
        return targeting.getConditions();
    }

    @Override
    public boolean accept(Visitor v) {
        return v.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        return variants;
    }
}

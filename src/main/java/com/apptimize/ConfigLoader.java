/*
 * Adapts a ConfigHolder to the DataLoader contract. getData returns the data of the holder's
 * current config. setConfig parses incoming JSON with ConfigParser and hands the result to the
 * holder's updateConfig. The tag and the warning text come from the strings table, which the
 * static block fills once.
 */
package com.apptimize;

import org.json.JSONObject;

class ConfigLoader extends DataLoader<JSONObject> {
    final ConfigHolder outer;
    private static final String[] strings;

    static {
        // Entry 0 is returned as the loader's tag, and entry 1 is logged as the warning for a null
        // config.
        String[] masked = new String[]{"", ""};
        String[] g = new String[masked.length];
        for (int a = 0; a < masked.length; a++) {
            g[a] = unmask(masked[a]);
        }
        strings = g;
    }

    // Strings are stored XOR-masked and unmasked once when the class loads.
    private static String unmask(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 55;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    ConfigLoader(ConfigHolder outer) {
        super();
        this.outer = outer;
    }

    @Override
    public String getTag() {
        return strings[0];
    }

    @Override
    public JSONObject getData() {
        return this.outer.getConfig().getData();
    }

    @Override
    public void setConfig(JSONObject config) {
        // A null config leaves the holder's current config unchanged and only logs a warning under
        // ConfigHolder's tag.
        if (config == null) {
            ApptimizeLogger.warning(ConfigHolder.TAG, strings[1]);
            return;
        }
        this.outer.updateConfig(ConfigParser.parse(config));
    }
}

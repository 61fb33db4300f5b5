/*
 * Map built from a SnapshotProvider that holds two entries: the provider's identifier and one
 * value fetched from the provider's lookup, under keys taken from strings built in the static
 * block. The provider stays reachable as owner.
 */
package com.apptimize;

import java.util.HashMap;

class SnapshotMap extends HashMap<String, Object> {
    private static final String[] strings;

    static {
        // Decodes the XOR-obfuscated strings
        String encoded[] = { "", "", "" };
        String decoded[] = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char ac[] = encoded[n].toCharArray();
            int l = 0;
            if (ac.length > 0) do {
                char c;
                switch (l % 5) {
                    case 0:
                        c = (char) 27;
                        break;
                    case 1:
                        c = (char) 126;
                        break;
                    case 2:
                        c = (char) 85;
                        break;
                    case 3:
                        c = (char) 92;
                        break;
                    default:
                        c = (char) 51;
                        break;
                }
                ac[l] = (char) (ac[l] ^ c);
                l++;
            } while (l < ac.length);
            decoded[n] = (new String(ac)).intern();
        }
        strings = decoded;
    }

    /**
     * owner is assigned before the puts because both read through it, so a null provider throws
     * NullPointerException here.
     */
    SnapshotMap(SnapshotProvider provider) {

        this.owner = provider;
        put(strings[1], owner.identifier);
        put(strings[2], owner.lookup.get(strings[0]));
    }

    /**
     * Declared after the constructor but final, so it is assigned exactly once, at the start of
     * the constructor.
     */
    final SnapshotProvider owner;

}

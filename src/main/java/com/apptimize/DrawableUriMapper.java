/*
 * Implements ImageProvider on top of an ImageCache's shared fields: it gives each Drawable a
 * stable URI, stores the drawable in the cache's memory cache under that URI, and reads drawables
 * back by URI. Every access to uriByDrawable, nextUriKey and memoryCache holds the owning
 * ImageCache's monitor, so that lock guards those fields. putDrawable depends on getUri to get the
 * key.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

class DrawableUriMapper implements ImageProvider {
    final ImageCache owner;
    /**
     * Index 1 is the URI scheme used by getUri; index 0 is the message logged when a URI cannot be
     * built.
     */
    private static final String[] STRINGS;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 23;
                                break;
                            case 1:
                                key = 35;
                                break;
                            case 2:
                                key = 77;
                                break;
                            case 3:
                                key = 36;
                                break;
                            default:
                                key = 48;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int at = limit;
                    switch (current) {
                        case 0:
                            target[index] = value;
                            STRINGS = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    DrawableUriMapper(ImageCache cache) {
        this.owner = cache;
    }

    @Override
    public URI getUri(Drawable drawable) {
        // URISyntaxException is passed on to the caller without being declared
        try {
            synchronized (owner) {
                // A drawable that already has a URI gets the same one back, so repeat calls never
                // use up a counter value.
                if (owner.uriByDrawable.containsKey(drawable)) {
                    return owner.uriByDrawable.get(drawable);
                }

                // Post-increment: if the counter is 7, this drawable gets key "7" and the counter
                // becomes 8.
                int key = owner.nextUriKey++;
                // The three-argument URI constructor takes a scheme, a scheme-specific part and a
                // fragment, so the result is the scheme followed by the key, with no fragment.
                URI uri = new URI(STRINGS[1], Integer.toString(key), null);

                owner.uriByDrawable.put(drawable, uri);

                return uri;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing throw here just satisfies the compiler's return
            // check.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void putDrawable(Drawable drawable) {

        // getUri locks the same monitor again inside this block; Java monitors are reentrant, so
        // this does not block.
        synchronized (owner) {
            try {
                // lets the compiler accept the catch below, as getUri does not declare the exception
                if (false) {
                    throw (URISyntaxException) null;
                }
                // The same drawable always maps to the same URI, so storing it twice replaces the
                // entry instead of adding a new one.
                owner.memoryCache.put(getUri(drawable), drawable);
            } catch (URISyntaxException e) {
                ApptimizeLogger.error(ImageCache.tag, STRINGS[0]);
                // A URI failure is logged and then rethrown as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public Drawable getDrawable(URI uri) {
        synchronized (owner) {
            return owner.memoryCache.get(uri);
        }
    }

    @Override
    public Resources getResources() {
        return owner.getResources();
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

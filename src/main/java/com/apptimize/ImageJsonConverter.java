/*
 * Converts bitmap values to and from JSON through an ImageProvider. Serialization stores an
 * encoded drawable, the display density and the drawable's URI under keys from the strings table.
 * Deserialization reads a URI back, asks the provider for the drawable and accepts only a
 * BitmapDrawable. In either direction, any exception leaves with its original type.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageJsonConverter implements Converter<JSONObject, BitmapValue> {
    private static final String TAG;

    private static final String[] strings;

    static {
        String[] masked = new String[]{"", "", "", "", "", "", "", "", ""};
        String[] g = new String[masked.length];
        for (int a = 0; a < masked.length; a++) {
            g[a] = unmask(masked[a]);
        }
        strings = g;
        TAG = ImageJsonConverter.class.getSimpleName();
    }

    // Strings are stored XOR-masked and unmasked once when the class loads.
    private static String unmask(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private ImageProvider imageStore;

    public ImageJsonConverter(ImageProvider store) {
        this.imageStore = store;
    }

    @Override
    public JSONObject toSerialized(BitmapValue bitmapValue) {
        try {
            BitmapDrawable drawable = bitmapValue.getDrawable();

            JSONObject object = new JSONObject();
            object.put(strings[0], new DrawableEncoder(this, drawable));
            // The density comes from the provider's current Resources at the moment of
            // serialization.
            object.put(strings[2], imageStore.getResources().getDisplayMetrics().density);
            try {
                object.put(strings[3], imageStore.getUri(drawable).toString());
            } catch (URISyntaxException e) {
                // A URI that cannot be produced is reported as a JSONException, which is then
                // rethrown like any other failure.
                throw new JSONException(strings[1]);
            }
            return object;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public BitmapValue fromSerialized(JSONObject json) {
        try {
            try {
                URI url = new URI(json.getString(strings[4]));
                Drawable loaded = imageStore.getDrawable(url);
                // Cases: a null drawable fails with a message naming the URI. A drawable of
                // another type fails with a message naming both the URI and the drawable. Only a
                // BitmapDrawable becomes a BitmapValue.
                if (!(loaded instanceof BitmapDrawable)) {
                    if (loaded == null) {
                        throw new ResolveException(strings[6] + url);
                    }
                    throw new ResolveException(strings[8] + url + strings[7] + loaded);
                }
                return new BitmapValue((BitmapDrawable) loaded);
            } catch (URISyntaxException e) {
                // A malformed URI string is reported as a JSONException rather than a
                // URISyntaxException.
                throw new JSONException(strings[5]);
            }
        } catch (Throwable thrown) {
            // For example, a JSONException from getString reaches the caller still as a
            // JSONException, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Class<JSONObject> serializedClass() {
        return JSONObject.class;
    }

    @Override
    public Class<BitmapValue> valueClass() {
        return BitmapValue.class;
    }

    // Rethrows checked exceptions that the converter methods do not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so the compiler accepts the throw. The
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

/*
 * Adapts one VisualChange to the BaseElement contract. JSON reading goes to the wrapped change,
 * and getType returns a constant computed once at class load. Collecting adds exactly the wrapped
 * change to the caller's list.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * Element wrapping a single {@code VisualChange}.
 */
public class TextElement extends BaseElement
{
    private final VisualChange element;

    private final static String tag;

    // The type string is stored XOR-masked and unmasked once at class load.
    static {
        final char[] chars = "".toCharArray();
        // The key is chosen by position modulo 5, so characters 1 and 6 use the same key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        tag = new String(chars).intern();
    }

    public TextElement(final VisualChange element, final Metadata metaData, final Targeting targeting)
    {
        super(metaData, targeting);
        this.element = element;
    }

    public VisualChange getElement()
    {
        return element;
    }

    @Override
    protected void readFromJson(final JSONObject json) {
        element.loadJson(json);
    }

    @Override
    public String getType() {
        return tag;
    }

    @Override
    public void collectElements(final List<VisualChange> elements) {
        // Appends without a duplicate check; two calls add the same instance twice.
        elements.add(element);
    }
}

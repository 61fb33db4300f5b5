package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;

// Reads the image URI out of a condition's value (its text) and adds it to the buffer of URIs to load.
class UriDecoder implements Converter<String, URI> {
    final UriBuffer buffer;

    private UriDecoder(UriBuffer buffer) {
        this.buffer = buffer;
    }

    static UriDecoder create(UriBuffer buffer) {
        return new UriDecoder(buffer);
    }

    // A converter for values of another type; images come only as text, so there is none.
    Converter converterFor(String type) {
        return null;
    }

    @Override
    public String toSerialized(URI value) {
        return value.toString();
    }

    @Override
    public URI fromSerialized(String serialized) {
        try {
            URI uri = new URI(serialized);
            buffer.add(uri);
            return uri;
        } catch (URISyntaxException e) {
            throw new ConversionException(serialized, e);
        }
    }

    @Override
    public Class<String> serializedClass() {
        return String.class;
    }

    @Override
    public Class<URI> valueClass() {
        return URI.class;
    }
}

package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

// Maps drawables shown in visual changes to URIs and back.
public interface ImageProvider {
    Resources getResources();

    URI getUri(Drawable drawable) throws URISyntaxException;

    void putDrawable(Drawable drawable);

    Drawable getDrawable(URI uri);
}

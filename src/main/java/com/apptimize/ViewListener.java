/*
 * Callback contract that receives an Element with its View on attach, and only the Element on
 * detach.
 */
package com.apptimize;

import android.view.View;

public interface ViewListener {
    void attachView(Element element, View view);
    void detachView(Element element);
}

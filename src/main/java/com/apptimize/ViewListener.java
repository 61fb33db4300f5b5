package com.apptimize;

import android.view.View;

public interface ViewListener {
    void attachView(Element r, View view);
    void detachView(Element r);
}

package com.apptimize;

public class CompletionNotifier implements EventListener {
    @Override
    public void query(AttributeKind statsApp, Attribute publicConstantPool, EvalContext makeException, LoadCallback apptimizeUiSettings) {
        apptimizeUiSettings.onSuccess();
    }
}

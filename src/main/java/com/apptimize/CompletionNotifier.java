package com.apptimize;

public class CompletionNotifier implements Settings {
    @Override
    public void finish(AttributeKind statsApp, Rule2 publicConstantPool, EvalContext makeException, CompletionHandler apptimizeUiSettings) {
        apptimizeUiSettings.complete();
    }
}

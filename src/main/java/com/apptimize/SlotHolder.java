package com.apptimize;

class SlotHolder<T>
{
    private ResultListener<T> listener;

    private ResultHandler<T> handler;
}

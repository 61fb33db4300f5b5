/*
 * Pairs a listener and a handler for one result type.
 */
package com.apptimize;

class SlotHolder<T>
{
    ResultListener<T> listener;

    ResultHandler<T> handler;
}

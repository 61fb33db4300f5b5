package com.apptimize;

/** The store LifecycleManager holds by default (LifecycleManager.getStore()). */
class DataStore {
}

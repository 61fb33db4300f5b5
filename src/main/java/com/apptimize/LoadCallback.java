package com.apptimize;

// Told once the images a request named are loaded (onSuccess) or one of them could not be had (onFailure).
public interface LoadCallback {
    void onSuccess();

    void onFailure();
}

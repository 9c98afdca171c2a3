package com.bradalin.service;

/**
 * Receives values pushed to it (found devices, local messages, pushed topic data).
 */
public interface Receiver<T> {
    void onReceive(T t);
}

package com.dalsaria.abaker.client;

/**
 * Receives the results of background tasks, told apart by the code each task was started with.
 */
public interface GindMandator {
    void postExecute(int taskId, String... results);
}

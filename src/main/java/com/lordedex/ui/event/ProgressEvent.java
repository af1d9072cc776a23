/*
 * Holds an integer progress value given at construction.
 */
package com.lordedex.ui.event;

public class ProgressEvent {

    private int value;

    public ProgressEvent(int value) {
        this.value = value;
    }
}

/*
 * Carries a single integer count, fixed at construction.
 */
package com.lordedex.ui.event;

public class CountEvent {

    private int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}

/*
 * Carries a single integer index, fixed at construction.
 */
package com.lordedex.ui.event;

public class IndexEvent {
    private int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}

/*
 * Tells whether the map is zoomed out. CarsharingClusterRenderer posts it with true when
 * cameraPosition.b is 13 or less.
 */
package com.lordedex.ui.event;

public class ZoomChangedEvent {

    private boolean zoomedOut;

    public ZoomChangedEvent(boolean zoomedOut) {
        this.zoomedOut = zoomedOut;
    }

    public boolean isZoomedOut() {
        return zoomedOut;
    }
}

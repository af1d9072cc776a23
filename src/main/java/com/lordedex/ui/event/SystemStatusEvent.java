/*
 * Carries a SystemStatus object, supplied to the constructor and handed back unchanged by its
 * getter.
 */
package com.lordedex.ui.event;

import com.lordedex.model.SystemStatus;

public class SystemStatusEvent {
    private SystemStatus systemStatus;

    public SystemStatusEvent(SystemStatus systemStatus) {
        this.systemStatus = systemStatus;
    }

    public SystemStatus getSystemStatus() {
        return systemStatus;
    }
}

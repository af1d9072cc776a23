/*
 * Carries the reason a rental was cancelled, set once in the constructor and read back through its
 * getter.
 */
package com.lordedex.ui.event;

import com.lordedex.model.Rental;

public class CancellationEvent {
    private Rental.CancellationReason cancellationReason;

    public CancellationEvent(Rental.CancellationReason cancellationReason) {
        this.cancellationReason = cancellationReason;
    }

    public Rental.CancellationReason getCancellationReason() {
        return cancellationReason;
    }
}

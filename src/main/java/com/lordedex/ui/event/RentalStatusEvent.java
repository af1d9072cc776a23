/*
 * Carries a rental status value, fixed in the constructor and returned by getStatus.
 */
package com.lordedex.ui.event;

import com.lordedex.model.Rental;

public class RentalStatusEvent {

    private Rental.Status status;

    public RentalStatusEvent(Rental.Status status) {
        this.status = status;
    }

    public Rental.Status getStatus() {
        return status;
    }
}

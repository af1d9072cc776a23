package com.lordedex.event;

/**
 * Posted when an in-progress rental is acknowledged. Carries no data.
 */
public class RentalAckEvent {
}

package com.lordedex.model.api;

/**
 * An entry of the settings' passengers; no member of it is read.
 */
public class Passenger {
}

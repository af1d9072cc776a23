package com.lordedex.model;

/**
 * Named by Trip only; no member of it is read.
 */
public class Address {
}

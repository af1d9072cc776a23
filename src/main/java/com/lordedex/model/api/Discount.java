package com.lordedex.model.api;

/**
 * An entry of a payment's discounts; no member of it is read.
 */
public class Discount {
}

package com.lordedex.model.api;

/**
 * One result of an alias search; no member of it is read.
 */
public class AliasResult {
}

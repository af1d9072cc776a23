/*
 * Unchecked exception for analytics failures, optionally wrapping the underlying cause.
 */
package com.lordedex.analytics.exception;

public class AnalyticsException extends RuntimeException {

    public AnalyticsException() {}

    public AnalyticsException(Throwable t) {
        super(t);
    }

}

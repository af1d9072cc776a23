// Stand-in for Jumio Netverify's PlatformNotSupportedException: the device cannot run the scanner.
package com.jumio.core.exceptions;

public class PlatformNotSupportedException extends Exception {

    public PlatformNotSupportedException(String message) {
        super(message);
    }
}

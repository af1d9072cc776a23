// Stand-in for Jumio Netverify's MissingPermissionException: a permission the scanner needs is not granted.
package com.jumio.core.exceptions;

public class MissingPermissionException extends Exception {

    public MissingPermissionException(String message) {
        super(message);
    }
}

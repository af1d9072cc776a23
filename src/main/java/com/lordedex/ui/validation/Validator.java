/*
 * Base for validators that hold an error message and a string value. Subclasses implement isValid
 * over value, which setValue must set before any check.
 */
package com.lordedex.ui.validation;

public abstract class Validator {
    private String message;
    protected String value;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public abstract boolean isValid();
}

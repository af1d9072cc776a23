/*
 * Collects the error fields Gson reads from a failed response into one display string. Each field
 * is typed Object because the server may send either a single string or a list of strings, which
 * Gson turns into a String or an ArrayList. getErrorMessage walks the fields in a fixed order and
 * joins their text.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiError {

    // assuming there are two possible response types!
    @SerializedName("non_field_errors")
    private Object nonFieldErrors;
    @SerializedName("phone_number")
    private Object phoneNumber;
    @SerializedName("license_number")
    private Object licenseNumber;
    private Object message;
    @SerializedName("field_name")
    private Object fieldName;

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setFieldName(Object fieldName) {
        this.fieldName = fieldName;
    }

    public void setPhoneNumber(Object phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setNonFieldErrors(Object nonFieldErrors) {
        this.nonFieldErrors = nonFieldErrors;
    }

    /**
     * Appends message, field name, non-field errors, phone number and license number in that
     * order, with no separator. For example, message ["Bad ", "input"] and phone number "Invalid"
     * give "Bad inputInvalid". A null field, or one of any other type such as a JSON object, adds
     * nothing.
     */
    public String getErrorMessage() {

        StringBuilder sb = new StringBuilder();

        if (message != null) {
            if (message instanceof String) {
                sb.append((String) message);
            } else if (message instanceof ArrayList) {
                for (String part : (ArrayList<String>) message) {
                    sb.append(part);
                }
            }
        }

        if (fieldName != null) {
            if (fieldName instanceof String) {
                sb.append((String) fieldName);
            } else if (fieldName instanceof ArrayList) {
                for (String part : (ArrayList<String>) fieldName) {
                    sb.append(part);
                }
            }
        }

        if (nonFieldErrors != null) {
            if (nonFieldErrors instanceof String) {
                sb.append((String) nonFieldErrors);
            } else if (nonFieldErrors instanceof ArrayList) {
                for (String part : (ArrayList<String>) nonFieldErrors) {
                    sb.append(part);
                }
            }
        }

        if (phoneNumber != null) {
            if (phoneNumber instanceof String) {
                sb.append((String) phoneNumber);
            } else if (phoneNumber instanceof ArrayList) {
                for (String part : (ArrayList<String>) phoneNumber) {
                    sb.append(part);
                }
            }
        }

        if (licenseNumber != null) {
            if (licenseNumber instanceof String) {
                sb.append((String) licenseNumber);
            } else if (licenseNumber instanceof ArrayList) {
                for (String part : (ArrayList<String>) licenseNumber) {
                    sb.append(part);
                }
            }
        }

        // The result is empty when every field is null or of an unhandled type.
        return sb.toString();
    }
}

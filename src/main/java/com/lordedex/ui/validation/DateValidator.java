/*
 * Parses the value with a Joda pattern and checks it against the current time. PAST accepts dates
 * not after now, and FUTURE accepts dates not before now. The constructor picks the error message
 * that matches the chosen bound.
 */
package com.lordedex.ui.validation;

import android.content.Context;

import com.lordedex.carsharing.omni.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateValidator extends Validator {
    private String pattern;
    /**
     * Typed as Enum, but assigned only from the DateBound constructor argument.
     */
    private Enum bound;

    public DateValidator(Context context, String pattern, DateBound bound) {
        this.pattern = pattern;
        this.bound = bound;
        if (bound == DateBound.PAST) {
            setMessage(context.getString(R.string.select_data_cannot_be_in_future));
        } else {
            setMessage(context.getString(R.string.select_date_cannot_be_in_past));
        }
    }

    @Override
    public boolean isValid() {
        // Text that does not match pattern makes parseDateTime throw rather than return false.
        // With pattern dd/MM/yyyy, today's date parses to midnight, so once the day has begun it
        // passes PAST and fails FUTURE.
        DateTime date = DateTimeFormat.forPattern(pattern).parseDateTime(value);
        DateTime currentTime = new DateTime();
        if (bound == DateBound.PAST) {
            return (date.getMillis() <= currentTime.getMillis());
        } else {
            return (date.getMillis() >= currentTime.getMillis());
        }
    }

    public enum DateBound {
        PAST, FUTURE
    }
}

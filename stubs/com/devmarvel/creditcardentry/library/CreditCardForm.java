// Stand-in for CreditCardEntry's CreditCardForm: a view with card number, expiry (MM/YY), CVV and postal-code
// fields. a() tells whether the card is valid: a Luhn-valid number of 12 to 19 digits, an expiry month that has
// not ended, a CVV of 3 or 4 digits and, where one is entered, a postal code of 3 to 10 letters or digits.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CreditCardForm extends LinearLayout {

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvvField;
    private final EditText postalCodeField;

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four plain fields stacked vertically; the library's form is a single row that slides
        // between fields and detects the card type, which this stub does not do.
        setOrientation(VERTICAL);
        numberField = addField("Card number", InputType.TYPE_CLASS_PHONE);
        expiryField = addField("MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvvField = addField("CVV", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        postalCodeField = addField("Postal code", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    private EditText addField(String hint, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    /** isCreditCardValid */
    public boolean a() {
        CreditCard card = getCreditCard();
        String postalCode = postalCodeField.getText().toString().trim();
        return luhnValid(card.a())
                && expiryValid(card.c(), card.d())
                && card.b().matches("\\d{3,4}")
                && (postalCode.isEmpty() || postalCode.matches("[A-Za-z0-9][A-Za-z0-9 -]{1,8}[A-Za-z0-9]"));
    }

    /** setCardNumber */
    public void a(String cardNumber, boolean nextField) {
        numberField.setText(cardNumber);
        if (nextField) {
            expiryField.requestFocus();
        }
    }

    /** setExpDate, as month/year */
    public void b(String expDate, boolean nextField) {
        expiryField.setText(expDate);
        if (nextField) {
            cvvField.requestFocus();
        }
    }

    /** setSecurityCode */
    public void c(String securityCode, boolean nextField) {
        cvvField.setText(securityCode);
        if (nextField) {
            postalCodeField.requestFocus();
        }
    }

    /** clearForm */
    public void b() {
        numberField.setText("");
        expiryField.setText("");
        cvvField.setText("");
        postalCodeField.setText("");
        numberField.requestFocus();
    }

    /** The entered card: the number as digits, expiry month and four-digit year (null where unreadable). */
    public CreditCard getCreditCard() {
        String number = numberField.getText().toString().replaceAll("[\\s-]", "");
        String expiry = expiryField.getText().toString().replaceAll("\\s", "");
        String month;
        String year;
        int slash = expiry.indexOf('/');
        if (slash >= 0) {
            month = expiry.substring(0, slash);
            year = expiry.substring(slash + 1);
        } else if (expiry.length() == 4) {
            month = expiry.substring(0, 2);
            year = expiry.substring(2);
        } else {
            month = "";
            year = "";
        }
        Integer expMonth = month.matches("\\d{1,2}") ? Integer.valueOf(month) : null;
        Integer expYear = year.matches("\\d{2}|\\d{4}") ? Integer.valueOf(year) : null;
        if (expYear != null && expYear < 100) {
            expYear += 2000;
        }
        return new CreditCard(number, cvvField.getText().toString().trim(), expMonth, expYear);
    }

    private static boolean luhnValid(String digits) {
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static boolean expiryValid(Integer month, Integer year) {
        if (month == null || year == null || month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }
}

/*
 * Wraps a TextInputLayout and EditText in one compound field that reads its settings from XML
 * attributes, filters or reformats typed text, and checks it against a list of validators. The
 * generated subclass inflates the layout, assigns inputLayout and editText, wires focus and
 * editor-action callbacks to onFocusChanged and onEditorAction, then calls setupEditText.
 * Validation runs on focus loss, on Done/Next, or when isValid is called. A failure shows an error
 * on the layout and shakes the field; the errorShown and valid fields carry that result between
 * calls.
 */
package com.lordedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lordedex.carsharing.omni.R;
import com.lordedex.resources.ResourceStyleables;
import com.lordedex.ui.validation.Validator;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class MyEditText extends RelativeLayout {

    /**
     * Null until the subclass binds views after inflation. Every method that touches it needs that
     * to have happened first.
     */
    TextInputLayout inputLayout;

    EditText editText;

    boolean errorShown;
    String hint;
    int inputType;
    int imeOptions;
    boolean stripSpaces;
    boolean capitalizeText;
    boolean required;
    int maxLength;
    private static String androidNamespace = "http://schemas.android.com/apk/res/android";
    boolean wasFocused;
    /**
     * Result of the latest validate call. It starts true so the field counts as valid before any
     * check.
     */
    boolean valid = true;
    private ArrayList<Validator> validators = new ArrayList<>();
    String label;

    public MyEditText(Context context) {
        super(context);
        readAttributes(null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public void addValidator(Validator validator) {
        validators.add(validator);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwards to the inner field, because disabling only this container would leave the
        // EditText editable.
        editText.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        editText.setOnClickListener(onClickListener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        super.setOnFocusChangeListener(onFocusChangeListener);
        // A View holds one focus listener, so this replaces the one the subclass sets to run
        // validation on focus loss.
        editText.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Validate the EditText. Called at Focus_Lose event or IME action(enter)
     */
    public void validate() {
        // Empty text skips the validators entirely. It fails only when the field is required.
        // Otherwise the first failing validator's message is shown and later ones are not run.
        valid = true;
        if (getText() != null && !getText().equalsIgnoreCase("")) {
            for (Validator validator : validators) {
                validator.setValue(getText());
                if (!validator.isValid()) {
                    valid = false;
                    showError(validator.getMessage());
                    break;
                }
            }
        } else if (required) {
            valid = false;
            showError(getContext().getString(R.string.text_field_required));
        }
        if (valid) {
            clearError();
        }
    }

    void readAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, ResourceStyleables.MyEditText);
        try {
            hint = attributes.getString(R.styleable.MyEditText_hint);
            label = attributes.getString(R.styleable.MyEditText_label);
            // Defaults: spaces are stripped, text is not capitalized, the field is required, and
            // maxLength -1 means no length filter.
            stripSpaces = attributes.getBoolean(R.styleable.MyEditText_stripSpaces, true);
            capitalizeText = attributes.getBoolean(R.styleable.MyEditText_capitalize, false);
            maxLength = attributes.getInteger(R.styleable.MyEditText_maxLength, -1);
            required = attributes.getBoolean(R.styleable.MyEditText_required, true);
            if (attrs != null) {
                // These two are read straight from the android namespace, because the styleable
                // holds only the custom attributes. Both stay 0 when there is no AttributeSet.
                imeOptions = attrs.getAttributeIntValue(androidNamespace, "imeOptions", 0);
                inputType = attrs.getAttributeIntValue(androidNamespace, "inputType", 0);
            }
        } finally {
            attributes.recycle();
        }
    }

    void setupEditText() {
        editText.setImeOptions(imeOptions);
        editText.setInputType(inputType);
        inputLayout.setHint(hint);
        if (maxLength != -1) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Phone input gets the platform formatter only, so stripSpaces and capitalizeText are
        // ignored for it.
        if (isPhoneInput()) {
            editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        } else {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String newString = s.toString();
                    if (stripSpaces) {
                        // Spaces are removed before capitalizing, so "john smith" with both flags
                        // becomes "johnsmith", then "Johnsmith".
                        newString = newString.replaceAll(" ", "");
                    }
                    if (capitalizeText) {
                        newString = WordUtils.capitalize(newString);
                    }
                    // setText fires this watcher again. The equality check ends that second pass,
                    // and setSelection puts the cursor back at the end after the text is replaced.
                    if (!s.toString().equals(newString)) {
                        editText.setText(newString);
                        editText.setSelection(newString.length());
                    }
                }
            });
        }
    }

    void onFocusChanged(View focusedView, boolean hasFocus) {
        // Validates only when focus moves away from a field that had it and holds text. Leaving an
        // empty required field shows no error until validate or isValid is called.
        if (!hasFocus && wasFocused && editText.getText().length() > 0) {
            validate();
        }
        wasFocused = hasFocus;
    }

    void onEditorTextChanged(Editable text, TextView textView) {
        // Stub for handling text change events from editText as well as programatically
    }

    boolean onEditorAction(TextView textView, int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            validate();
            if (!valid) {
                YoYo.with(Techniques.Shake)
                        .duration(400)
                        .playOn(editText);
                // Returning true consumes Done/Next, so focus stays on the invalid field. false
                // lets the keyboard's default action run.
                return true;
            }
        }
        return false;
    }


    void clearError() {
        if (errorShown) {
            inputLayout.setError(null);
        }
        errorShown = false;
        // Re-layout lets the space the error took collapse after it is cleared.
        inputLayout.requestLayout();
        editText.requestLayout();
    }

    public void showError(String errorString) {
        YoYo.with(Techniques.Shake)
                .duration(400)
                .playOn(editText);
        inputLayout.setError(errorString);
        errorShown = true;
    }

    public boolean isValid() {
        // Calling this also shows or clears the error, not just reports the result.
        validate();
        return valid;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public TextInputLayout getTextInputLayout() {
        return inputLayout;
    }

    private boolean isPhoneInput() {
        // An exact comparison, so an input type carrying extra flags besides the phone class is
        // not treated as phone input.
        return inputType == InputType.TYPE_CLASS_PHONE;
    }
}

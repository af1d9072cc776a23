/*
 * Adds the layout and view binding to MyEditText. Each constructor registers this instance with
 * its own notifier. onFinishInflate then inflates the layout once and fires that notifier, which
 * calls onViewChanged. onViewChanged looks up the input layout and edit text, routes focus,
 * editor-action and text-change callbacks to the parent's handlers, and calls setupEditText last.
 * Until onFinishInflate runs, the parent's view fields stay null.
 */
package com.lordedex.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyEditText_ extends MyEditText
        implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;

    /**
     * Per-instance notifier, so onViewChanged fires only for this view's own inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MyEditText_(Context context) {
        super(context);
        injectDependencies();
    }

    public MyEditText_(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies();
    }

    public MyEditText_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        injectDependencies();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate call from inflating the layout twice into this
        // view.
        if (!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.my_edit_text, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void injectDependencies() {
        // Registration goes to whichever notifier is current. The swap makes this instance's
        // notifier current just for the call, then restores the previous one so other views being
        // built are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        inputLayout = hasViews.internalFindViewById(R.id.text_input_layout);
        editText = hasViews.internalFindViewById(R.id.edit_text);
        // Each listener is attached only if its view exists in the layout. A missing id leaves the
        // field null.
        if (editText != null) {
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    MyEditText_.this.onFocusChanged(view, hasFocus);
                }
            });
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    return MyEditText_.this.onEditorAction(textView, actionId);
                }
            });
        }
        final TextView textView = hasViews.internalFindViewById(R.id.edit_text);
        if (textView != null) {
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    MyEditText_.this.onEditorTextChanged(editable, textView);
                }
            });
        }
        // Runs after the text watcher above is attached, so onEditorTextChanged is notified before
        // the formatting or stripping watcher added here.
        setupEditText();
    }
}

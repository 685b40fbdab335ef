package com.talsaria.kitchenmate.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto-complete text view that runs the filtering only after a delay of 500 ms,
 * restarting the delay on every new input, and shows an optional progress bar
 * while the filtering is pending.
 */
public class DelayedAutocompleteTextView extends AppCompatAutoCompleteTextView {

    private ProgressBar progressBar;

    public DelayedAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the real filtering once a delayed message with what 100 arrives; msg.obj carries the
     * text.
     */
    private final Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DelayedAutocompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    @Override
    public void onFilterComplete(int count) {
        //Hide progress bar
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        //Do original event
        super.onFilterComplete(count);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Custom filtering with progress bar.
        filterHandler.removeMessages(100);
        // E.g. keys typed at 0, 200 and 400 ms trigger one filter run at 900 ms.
        filterHandler.sendMessageDelayed(filterHandler.obtainMessage(100, text), 500);
    }

    public void setLoadingIndicator(ProgressBar bar) {
        progressBar = bar;
    }
}

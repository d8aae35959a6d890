/*
 * Wraps a Dialog around the custom_dialog layout and exposes its four views through setters. The
 * views are looked up once in the constructor, so the setters work before or after show.
 */
package com.bellevex.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bellevex.R;

/**
 * A dialog with a title, a message and two buttons (layout custom_dialog).
 */
public class CustomDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public CustomDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, since Android rejects a window feature requested after
        // content is set; it also hides the window title, leaving the layout's title view as the
        // only one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Fills the layout's title view, not the window title that FEATURE_NO_TITLE hides.
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(boolean show, String text, View.OnClickListener listener) {
        setButton(positiveButton, show, text, listener);
    }

    public void setNegativeButton(boolean show, String text, View.OnClickListener listener) {
        setButton(negativeButton, show, text, listener);
    }

    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    private void setButton(Button button, boolean show, String text, View.OnClickListener listener) {
        // GONE rather than INVISIBLE, so a hidden button takes no room; its text and listener are
        // still set.
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}

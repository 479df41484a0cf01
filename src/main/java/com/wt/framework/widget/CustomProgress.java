/*
 * Loading dialog built in one call. show applies the loading theme and layout, sets the text, the
 * cancel rules and the listener, then shows the dialog. It returns the dialog so the caller can
 * dismiss it or change its text later.
 */
package com.wt.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.wt.framework.R;
import com.wt.framework.utils.StringUtils;

/**
 * Loading dialog: a spinning progress with a line of text under it.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builds and shows the dialog. An empty message shows the spinner alone.
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context, R.style.wt_loading_dialog_style);
        // setContentView must come before setMessage, because setMessage looks up the text view in
        // this layout.
        dialog.setContentView(R.layout.wt_loading_dialog);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    public void setMessage(CharSequence message) {
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        // Text of spaces only also counts as empty here, through StringUtils.isEmpty.
        if (message == null || StringUtils.isEmpty(message.toString())) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
    }
}

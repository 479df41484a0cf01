/*
 * Shows a confirm dialog with an optional title, a message and two buttons. The static show method
 * inflates the layout, binds the text and button handlers, and displays the dialog before
 * returning it.
 */
package com.wt.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wt.framework.R;
import com.wt.framework.utils.StringUtils;

public class HintDialog extends Dialog {

    public HintDialog(Context context, int theme) {
        super(context, theme);
    }

    public static HintDialog show(Context context, String title, CharSequence message,
            final View.OnClickListener sureL) {
        final HintDialog dialog = new HintDialog(context, R.style.wt_loading_dialog_style);
        View inflate = View.inflate(context, R.layout.wt_hint_dialog, null);
        dialog.setContentView(inflate);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.dialog_tv_title);
        // An empty title hides the title view instead of leaving a blank line.
        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        TextView tvHint = (TextView) inflate.findViewById(R.id.dialog_tv_hint);
        tvHint.setText(message);
        inflate.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.dialog_btn_ensure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before calling sureL, which must be non-null because the ensure button
                // calls it with no check.
                dialog.dismiss();
                sureL.onClick(v);
            }
        });
        // A touch outside or the cancel button closes the dialog without calling sureL.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}

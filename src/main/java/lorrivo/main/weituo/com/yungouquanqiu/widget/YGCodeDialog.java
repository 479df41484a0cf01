/*
 * Shows a dialog with the given code text in a single text view, closed by its confirm button or a
 * touch outside.
 */
package lorrivo.main.weituo.com.yungouquanqiu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import lorrivo.main.weituo.com.yungouquanqiu.R;

/**
 * 夺宝码
 */
public class YGCodeDialog extends Dialog
{
    public YGCodeDialog(Context context, int theme)
    {
        super(context, theme);
    }


    public static YGCodeDialog show(final Context context, String content)
    {
        final YGCodeDialog dialog   = new YGCodeDialog(context, R.style.wt_loading_dialog_style);
        View               inflate = View.inflate(context, R.layout.dialog_ygcode, null);
        dialog.setContentView(inflate);
        TextView tv = (TextView) inflate.findViewById(R.id.dialog_tv_ygcode);
        // The content is displayed as given, so formatting several codes is up to the caller.
        tv.setText(content);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The confirm button only dismisses and reports nothing back to the caller.
        inflate.findViewById(R.id.dialog_ygcode_ensure).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}

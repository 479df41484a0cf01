/*
 * Shows a QR code dialog with a WeChat number the user can copy. The number is read once from the
 * layout's own text, and the copy button puts it on the system clipboard with a confirming toast.
 * Saving the image is handed to the caller's listener, and the exit button or a touch outside
 * closes the dialog.
 */
package lorrivo.main.weituo.com.yungouquanqiu.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import lorrivo.main.weituo.com.yungouquanqiu.R;

/**
 * QrcodeDialog
 * 二维码
 */
public class QrcodeDialog extends Dialog
{
    public QrcodeDialog(Context context, int theme)
    {
        super(context, theme);
    }


    public static QrcodeDialog show(final Context context, final View.OnClickListener sureL)
    {
        final QrcodeDialog dialog   = new QrcodeDialog(context, R.style.wt_loading_dialog_style);
        View               inflate = View.inflate(context, R.layout.dialog_qrcode, null);
        dialog.setContentView(inflate);
        TextView numberTv=(TextView) inflate.findViewById(R.id.dialog_qrcode_number);
        // Captured at creation, so the copied value is whatever text the layout gives this view;
        // later changes to the view are not copied.
        final String number= numberTv.getText().toString();

        inflate.findViewById(R.id.dialog_copy_wxnumber).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip;
                myClip = ClipData.newPlainText("text", number);
                myClipboard.setPrimaryClip(myClip);

                Toast.makeText(context, "微信号复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        // The caller's listener handles saving, and this click does not dismiss the dialog.
        inflate.findViewById(R.id.dialog_save_image).setOnClickListener(sureL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The exit listener is attached after show(), which works because clicks arrive only after
        // this method returns.
        inflate.findViewById(R.id.idcard_image_exit).setOnClickListener(new View.OnClickListener()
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

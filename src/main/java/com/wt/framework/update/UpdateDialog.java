/*
 * Builds and shows the update prompt, listing the version, the size in MB and the change log from
 * an UpdateBean. Confirming dismisses the dialog and starts UpdataService with the download URL,
 * the APK file name resource and the version. A forced update hides the cancel button and blocks
 * every way of dismissing the dialog except confirming.
 */
package com.wt.framework.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wt.framework.R;

public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context) {
        super(context);
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns the dialog after it is already shown; callers need no further setup.
     */
    public static UpdateDialog show(final Context context, final UpdateBean updateBean) {
        UpdateDialog dialog = new UpdateDialog(context, R.style.wt_loading_dialog_style);
        View inflate = View.inflate(context, R.layout.wt_update_dialog, null);
        dialog.setContentView(inflate);
        TextView tvContent = (TextView) inflate.findViewById(R.id.wt_update_content);
        tvContent.setText(String.format("最新版本: %s \n" +
                        "文件大小: %sMB\n" +
                        "\n" +
                        "更新内容:\n" +
                        "%s",
                updateBean.getVersionName(),
                formatByteFile(updateBean.getSize()),
                updateBean.getUpdate_log()));

        inflate.findViewById(R.id.wt_update_id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent serviceIntent = new Intent(context, UpdataService.class);
                serviceIntent.putExtra(UpdataService.EXTRA_DOWNLOAD_URL, updateBean.getPath());
                // The name comes from a resource, so every version saves under the same file name
                // in Downloads.
                serviceIntent.putExtra(UpdataService.EXTRA_DOWNLOAD_NAME, context.getResources().getString(R.string.app_apk_name));
                serviceIntent.putExtra(UpdataService.EXTRA_DOWNLOAD_Version_Name, updateBean.getVersionName());
                context.startService(serviceIntent);
            }
        });

        inflate.findViewById(R.id.wt_update_id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Forced: with cancel gone and back and outside touches disabled, confirming is the only
        // way out.
        if (updateBean.isForce()) {
            inflate.findViewById(R.id.wt_update_id_cancel).setVisibility(View.GONE);
            ((TextView) inflate.findViewById(R.id.wt_update_title)).setText("重要更新");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.show();
        return dialog;
    }

    /**
     * Divides by 1048576 (2^20) and rounds to one decimal, so 1572864 gives "1.5" and 5242880
     * gives "5.0". The decimal separator follows the default locale.
     */
    public static String formatByteFile(long size) {
        double mb;
        mb = size / 1048576d;
        return String.format("%.1f", mb);

    }
}

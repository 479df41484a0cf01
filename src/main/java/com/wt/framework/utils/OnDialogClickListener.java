/*
 * Callback that receives the dialog in which a click happened.
 */
package com.wt.framework.utils;

import android.app.Dialog;

public interface OnDialogClickListener {
    /**
     * 点击回调
     */
    void onClick(Dialog dlg);
}

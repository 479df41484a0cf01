/*
 * Requests the update descriptor with a Volley GET, parses the JSON into an UpdateBean and puts
 * the configured base URL in front of its download path. It shows UpdateDialog when the server's
 * version name differs from the installed one. The isBackground flag suppresses the progress
 * dialog and every toast, so a silent check only ever shows the dialog.
 */
package com.wt.framework.update;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wt.framework.utils.ActivityBaseUtils;
import com.wt.framework.utils.ApplicationUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.utils.VolleyUtils;

public class WtUpdateAgent {

    public static void update(ActivityBaseUtils utils, boolean isBackground) {
        if (!isBackground) {
            utils.showProgressDialog("正在检测更新请稍等...");
        }
        VolleyUtils.get(ApplicationUtils.getInstance().wtUpdateAgentUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!isBackground) {
                            utils.dismissProgress();
                        }
                        try {
                            UpdateBean updateBean = new Gson().fromJson(s, UpdateBean.class);
                            String pathUrl = ApplicationUtils.getInstance().wtUpdatePathUrl();
                            // A null base becomes empty, so the path stays exactly as the server
                            // sent it.
                            if (pathUrl == null) {
                                pathUrl = "";
                            }
                            updateBean.setPath(String.format("%s%s", pathUrl, updateBean.getPath()));
                            String versionName = updateBean.getVersionName();

                            // Any difference triggers the prompt, not only a higher version. An
                            // empty server version counts as up to date.
                            if (StringUtils.isNotEmpty(versionName)
                                    && !versionName.equals(utils.getVersionName())) {
                                UpdateDialog.show(utils, updateBean);
                            } else {
                                if (!isBackground) {
                                    utils.toast("已是最新版本");
                                }
                            }
                        } catch (Exception e) {
                            // A parse or display failure is only logged; even a foreground check
                            // shows no message, and its progress dialog was already dismissed.
                            Log.e("down", "onResponse 解析出错");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error is reported only for a foreground check.
                        if (!isBackground) {
                            utils.dismissProgress();
                            utils.toast("网络连接异常。。。");
                        }
                    }
                });
    }
}

/*
 * Downloads an APK through the system DownloadManager and opens the package installer once the
 * file is on disk. Each start command reads the URL, file name and version from its intent. If
 * preferences already record a download for that same version, the service checks that download's
 * status; otherwise it enqueues a new one. The download id and version kept in default shared
 * preferences are the state that start commands, the status check and the reset path share. The
 * completion receiver is registered in onCreate and unregistered in onDestroy, and after an
 * install request the service stops itself.
 */
package com.wt.framework.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.wt.framework.R;
import com.wt.framework.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdataService extends Service {

    /**
     * Intent extra keys that a caller fills; onStartCommand reads all three on every start.
     */
    public static final String EXTRA_DOWNLOAD_URL = "Extra_Download_Url";
    public static final String EXTRA_DOWNLOAD_NAME = "Extra_Download_Name";
    public static final String EXTRA_DOWNLOAD_Version_Name = "Extra_Download_Version_Name";
    /**
     * Preference keys for the last enqueued download. They outlive the service, so a later start
     * for the same version finds the earlier download instead of queuing another.
     */
    private final static String DOWNLOAD_ID = "downloadID";
    private final static String DOWNLOAD_Version_Name = "downloadVersionName";
    private DownloadManager mDownloadManager;
    private DownloadCompleteReceiver mReceiver;
    private SharedPreferences prefs;
    private String mDownloadUrl;
    private String mApkName;
    private String mVersionName;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        mReceiver = new DownloadCompleteReceiver();
        registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mDownloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        mApkName = intent.getStringExtra(EXTRA_DOWNLOAD_NAME);
        mVersionName = intent.getStringExtra(EXTRA_DOWNLOAD_Version_Name);

        // Both keys must exist and the stored version must match. A new version, or no record at
        // all, goes to beginDownload, which overwrites the stored id and version.
        if (prefs.contains(DOWNLOAD_ID)
                && prefs.contains(DOWNLOAD_Version_Name)
                && mVersionName.equals(prefs.getString(DOWNLOAD_Version_Name, ""))) {
            Log.e("down", "onStartCommand 下载已开始，不再进行下载");
            queryDownloadStatus();
        } else {
            beginDownload();
        }
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Saves the file as mApkName in the public Downloads directory, with a visible notification,
     * and records the new id and version so that later starts and queryDownloadStatus can find it.
     */
    private void beginDownload() {
        //数据库找不到下载信息，则新建下载
        DownloadManager.Request down = new DownloadManager.Request(
                Uri.parse(encodeGB(mDownloadUrl)));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        down.setVisibleInDownloadsUi(true);
        down.setTitle(getResources().getString(R.string.app_name));
        down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mApkName);

        long id = mDownloadManager.enqueue(down);
        prefs.edit().putLong(DOWNLOAD_ID, id).commit();
        prefs.edit().putString(DOWNLOAD_Version_Name, mVersionName).commit();
    }

    public String encodeGB(String string) {
        //转换中文编码
        String split[] = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = URLEncoder.encode(split[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            split[0] = split[0] + "/" + split[i];
        }
        // URLEncoder writes a space as '+', which does not mean a space in a path. A literal '+'
        // was already encoded as %2B, so this replacement leaves it alone.
        split[0] = split[0].replaceAll("\\+", "%20");//处理空格
        return split[0];
    }

    /**
     * A null URI means the download produced no file, so the user only sees a retry toast.
     */
    private void installAPK(Uri apk) {
        if (apk == null) {
            Toast.makeText(this, "下载失败,请重试!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setType("application/vnd.android.package-archive");
            intent.setData(apk);
            // setData clears the type and setType clears the data, so this final call is the one
            // that sets both.
            intent.setDataAndType(apk, "application/vnd.android.package-archive");
            // Required because the activity is started from a Service context, which has no task
            // of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Acts on the recorded download: a paused one is treated as a connection failure and cleared
     * without restarting, while pending and running ones are left alone. A successful one is
     * installed if its file still exists, and a failed or vanished one is removed and downloaded
     * again.
     */
    private void queryDownloadStatus() {
        long downLoadId = prefs.getLong(DOWNLOAD_ID, 0);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downLoadId);
        Cursor c = mDownloadManager.query(query);
        // No row means the download was removed outside this service, so it is treated like a
        // failure.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.e("down", "STATUS_PAUSED");
                    toast("与更新服务器连接失败，请重试！");
                    clearDownload();
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.e("down", "STATUS_PENDING");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.e("down", "STATUS_RUNNING");
                    //下载中不进行操作
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.e("down", "STATUS_SUCCESSFUL");
                    /*下载完成安装APK*/
                    Uri apkUri = mDownloadManager.getUriForDownloadedFile(downLoadId);
                    if (apkUri != null && isDownloadedFile(downLoadId)) {
                        installAPK(apkUri);
                        stopSelf();
                    } else {
                        toast("安装文件不存在与目录中,尝试重新下载！");
                        resetDownload();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    //下载失败重新下载
                    Log.e("down", "STATUS_FAILED");
                    resetDownload();
                    break;
            }
        } else {
            Log.e("down", "STATUS_FAILED");
            resetDownload();
        }
        c.close();
    }

    /**
     * 下载到本地后执行安装
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        /**
         * The broadcast arrives for every completed download on the device, and its id (-1 if
         * absent) selects the file. When no file is found, the service only shows a toast and
         * keeps the stored record, so the next start checks the status again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1); // 获取下载任务的id
                Uri apkUri = mDownloadManager.getUriForDownloadedFile(downId);
                if (apkUri != null && isDownloadedFile(downId)) {
                    installAPK(apkUri);
                    stopSelf();
                } else {
                    toast("与更新服务器连接失败，请重试！");
                }
            }
        }

    }

    /**
     * Whether the download's file exists. Its URI may be a content URI, whose path is no file
     * path, so the local URI column gives the file.
     */
    private boolean isDownloadedFile(long downId) {
        // A missing row gives a null local URI, so the result is false.
        Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(downId));
        String localUri = c.moveToFirst() ? c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) : null;
        c.close();
        // The local URI is a file URI, so its path is the filesystem path that gets checked.
        return !StringUtils.isEmpty(localUri) && new File(Uri.parse(localUri).getPath()).exists();
    }

    /**
     * Removing the entry also deletes its downloaded file. Both keys are dropped together, so the
     * next onStartCommand no longer treats this version as already downloading.
     */
    private void clearDownload() {
        mDownloadManager.remove(prefs.getLong(DOWNLOAD_ID, 0));
        prefs.edit().remove(DOWNLOAD_ID).remove(DOWNLOAD_Version_Name).commit();
    }

    /**
     * Clearing comes first so that the old entry is gone before beginDownload stores the new id.
     */
    private void resetDownload() {
        clearDownload();
        beginDownload();
    }

    private Toast mToast;

    /**
     * Cancels the previous toast so that quick successive messages replace each other instead of
     * queuing.
     */
    public void toast(String s) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, s, Toast.LENGTH_LONG);
        mToast.show();
    }
}

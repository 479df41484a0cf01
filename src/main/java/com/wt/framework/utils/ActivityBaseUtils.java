/*
 * Base activity that runs a fixed setup sequence and bundles common screen helpers. onCreate sets
 * the layout from getContentView and then calls the hooks initBegin, initData, initView,
 * initViewData, initListener and initEnd in that order, so subclasses override only the steps they
 * need. Views found by id are cached in mViews, one toast and one progress dialog are reused, and
 * mReceiver, if set, is unregistered on destroy. Picture picks started by startCamera or
 * startUpAlbum return through onActivityResult, which reports a compressed bitmap and then a file
 * path to the setCameraResult hooks. The camera's target path survives recreation through the
 * saved state.
 */
package com.wt.framework.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wt.framework.R;
import com.wt.framework.widget.CustomProgress;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class ActivityBaseUtils extends FragmentActivity {
    /**
     * Always the simple name of this base class, not of the subclass, because it is taken from
     * ActivityBaseUtils.class.
     */
    public final String TAG = ActivityBaseUtils.class.getSimpleName();
    /**
     * The one progress dialog this activity shows; each showProgressDialog call replaces it, and
     * onDestroy dismisses it.
     */
    private CustomProgress mLoading;
    /**
     * Last toast shown, kept so the next toast call can cancel it.
     */
    private Toast mToast;
    /**
     * Receiver that regBroad registers and onDestroy unregisters; a subclass assigns it before
     * calling regBroad.
     */
    public BroadcastReceiver mReceiver;
    /**
     * Views cached by resource id for the getView family, so a found view is looked up with
     * findViewById only once.
     */
    private SparseArray<View> mViews = new SparseArray<View>();
    /**
     * Request codes for the gallery and camera picks; onActivityResult handles only these two, and
     * only with RESULT_OK.
     */
    private static final int Tag_Update_Header_Gallery = 10001;
    private static final int Tag_Update_Header_Camera = 10002;
    /**
     * Absolute path the camera was told to write to; startCamera sets it, onActivityResult reads
     * it, and the saved state keeps it across recreation.
     */
    private String mUploadPicPath;

    public void initBegin() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any hook runs, so initView and the later steps can already
        // resolve views through getView.
        setContentView(getContentView());
        initBegin();
        initData();
        initView();
        initViewData();
        initListener();
        initEnd();
    }

    public void initData() {
    }

    public void initView() {
    }

    public void initViewData() {
    }

    public void initListener() {
    }

    public void initEnd() {
    }

    public abstract int getContentView();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a shown progress dialog from outliving the activity's window.
        dismissProgress();
        if (mReceiver != null) {
            // Needed because regBroad registers on this activity, and a receiver still registered
            // when the activity is destroyed is leaked.
            ActivityBaseUtils.this.unregisterReceiver(mReceiver);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewID) {
        // A missing id is stored as null, so it is looked up again on the next call; once found, a
        // view comes from the cache. The cast to T is unchecked, so a wrong type shows up as a
        // ClassCastException where the caller assigns the result.
        View view = mViews.get(viewID);
        if (view == null) {
            view = findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (T) view;
    }

    /**
     * Same cache as getView with a fixed cast; getViewTv, getViewEt, getViewBtn and getViewCB
     * differ only in the type they cast to.
     */
    public ImageView getViewIv(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (ImageView) view;
    }

    public TextView getViewTv(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (TextView) view;
    }

    public EditText getViewEt(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (EditText) view;
    }

    public Button getViewBtn(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (Button) view;
    }

    public CheckBox getViewCB(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (CheckBox) view;
    }

    /**
     * Ties the visibility of the view viewID to etText: it is VISIBLE only while the field has
     * focus and holds at least one character, and INVISIBLE otherwise, which keeps its layout
     * space. For example, typing into a focused empty field shows it, and moving focus away hides
     * it even if text is left. The focus listener replaces any listener set earlier on etText.
     */
    public void bindClearEdit(final EditText etText, final int viewID) {
        etText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s + "";
                // hasFocus is checked because the text can also change while the field is
                // unfocused, for example through setText, and the view must stay hidden then.
                if (text.length() > 0 && etText.hasFocus()) {
                    getView(viewID).setVisibility(View.VISIBLE);
                } else {
                    getView(viewID).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getView(viewID).setVisibility(View.INVISIBLE);
                } else {
                    if (etText.getText().toString().length() > 0) {
                        getView(viewID).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * finish comes first and overridePendingTransition right after it, which is when the platform
     * applies the custom exit animation.
     */
    public void windowRightOut() {
        finish();
        overridePendingTransition(R.anim.window_right_in, R.anim.window_right_out);
    }

    /**
     * Back pops the fragment back stack when it holds an entry, and otherwise finishes the
     * activity with the slide-right animation. The event is not passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    windowRightOut();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void sendBroad(String channel) {
        // Sends an implicit broadcast whose action is channel; a receiver registered through
        // regBroad for that action receives it.
        sendBroadcast(new Intent(channel));
    }

    /**
     * Registers mReceiver for every action in channels through one filter; an empty list gives a
     * filter that matches no action.
     */
    public void regBroad(List<String> channels) {
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < channels.size(); i++) {
            filter.addAction(channels.get(i));
        }
        registerReceiver(mReceiver, filter);
    }

    public void toast(String message) {
        // Cancelling the previous toast makes rapid calls replace the message instead of queueing
        // several toasts.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void startWindow(Class<?> cls) {
        startActivity(new Intent(this, cls));
        startWindowAnimation();
    }

    public void startWindow(Intent intent) {
        startActivity(intent);
        startWindowAnimation();
    }

    public void startWindow(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
        startWindowAnimation();
    }

    public void startWindow(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        startWindowAnimation();
    }

    /**
     * Applied right after each start call so the new screen slides in with the left-in and
     * left-out animations.
     */
    private void startWindowAnimation() {
        overridePendingTransition(R.anim.window_left_in, R.anim.window_left_out);
    }

    public void showProgressDialog(String message) {
        // Dismissing the old dialog first keeps at most one progress dialog on screen.
        if (mLoading != null) {
            mLoading.dismiss();
        }
        mLoading = CustomProgress.show(this, message, false, null);
    }

    public void showProgressDialog(String message, android.content.DialogInterface.OnCancelListener cancelListener) {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        mLoading = CustomProgress.show(this, message, false, cancelListener);
    }

    public void dismissProgress() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    /**
     * mLoading is set only by showProgressDialog, so this must follow a call to it.
     */
    public void showProgressMessage(String message) {
        mLoading.setMessage(message);
    }

    /**
     * The dialog is built but not shown, so the caller must call show. The negative button has no
     * listener and only dismisses the dialog; onItemClick receives the positive click.
     */
    public AlertDialog createWhetherDialog(String title, String content, String positiveT, String negativeT, DialogInterface.OnClickListener onItemClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);

        builder.setPositiveButton(positiveT, onItemClick);
        builder.setNegativeButton(negativeT, null);
        return builder.create();
    }

    /**
     * 像素转换
     *
     * @param dp
     * @return
     */
    public int dp2px(int dp) {
        // Multiplies dp by the screen density and truncates. For example, 3 dp at density 1.5
        // gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    /**
     * <p>
     * 手机号中间部分打码
     * </p>
     *
     * @param mobile
     * @return
     */
    public String encryptionPhone(String mobile) {
        // mobile must be non-null. For an input of 11 or more characters after trimming, the first
        // three and last three characters are kept with five asterisks between them. For example,
        // "12345678901" becomes "123*****901".
        String phone = mobile.trim();
        if (phone.length() >= 11) {

            StringBuffer sb = new StringBuffer();
            sb.append(phone.substring(0, 3));
            sb.append("*****");
            sb.append(phone.substring(phone.length() - 3, phone.length()));

            return sb.toString();
        } else {
            // Shorter numbers come back unchanged, including any surrounding spaces.
            return mobile;
        }
    }

    public String getVersionName() {
        // Stays empty if the package info cannot be read.
        String version = "";
        try {
            // ---get the package manager---
            PackageManager packageManager = getPackageManager();
            // ---get the package info---
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            // ---get the version name---
            version = packInfo.versionName;

        } catch (Exception e) {
            Log.e(TAG, "getVersionName 解析出错");
        }
        return version;
    }

    /**
     * 相机回调，由各个Activity实现
     */
    public void setCameraResult(Bitmap bitmap){
    }

    /**
     * Path hook; onActivityResult calls it after the bitmap hook for the same picture.
     */
    public void setCameraResult(String path){
    }


    /**
     * 修改头像 照相 结果接收
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Tag_Update_Header_Gallery:
                    // Gallery picks need mounted external storage; otherwise the result is dropped
                    // without calling either hook.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        if (data == null) {
                            return;
                        }
                        try {
                            Uri thisUri = data.getData();
                            // The bitmap hook runs before the path is resolved. A
                            // FileNotFoundException anywhere in this block skips the hooks that
                            // remain.
                            setCameraResult(ImageOptionsUtils.compressImage(thisUri));
                            //设置头像
                            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
                            //如果是标准Uri
                            String newPhotoPath;
                            // The path from getAbsolutePathFromNoStandardUri is preferred; an
                            // empty result falls back to getAbsoluteImagePath with this activity
                            // as context.
                            if (StringUtils.isEmpty(thePath)) {
                                newPhotoPath = ImageUtils.getAbsoluteImagePath(this, thisUri);
                            } else {
                                newPhotoPath = thePath;
                            }
                            setCameraResult(newPhotoPath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case Tag_Update_Header_Camera:
                    // mUploadPicPath is set by startCamera just before the capture. If the
                    // activity was recreated in the meantime, it comes back from the saved state.
                    if (StringUtils.isNotEmpty(mUploadPicPath)) {
                        // Bitmap hook first, then path hook, as in the gallery branch. An empty
                        // path means startCamera set none, and the result is ignored.
                        setCameraResult(ImageOptionsUtils.compressImage(mUploadPicPath));
                        setCameraResult(mUploadPicPath);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onRestoreInstanceState reads back.
        outState.putString("mUploadPicPath", mUploadPicPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mUploadPicPath = savedInstanceState.getString("mUploadPicPath");
    }

    //打开相机照相
    public void startCamera() {
        String savePath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Photos go to DCIM/Camera on external storage, and the directory is created if
            // missing. savePath stays empty when storage is not mounted, which the check below
            // turns into a toast.
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/DCIM/Camera/";
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }

        if (StringUtils.isEmpty(savePath)) {
            toast("无法保存照片，请检查SD卡是否挂载");
            return;
        }
        // Names follow c_yyyyMMddHHmmss.jpg, so two captures within the same second share one file
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "c_" + timeStamp + ".jpg";// 照片命名
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        // Recorded before the camera is launched because the result is read from this field, not
        // from the returned intent.
        mUploadPicPath = savePath + fileName;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image to this file rather than return
        // a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, Tag_Update_Header_Camera);
    }

    //打开相册上传头像
    public void startUpAlbum() {
        // Lets the user choose any image content; the choice comes back under
        // Tag_Update_Header_Gallery with its Uri in the result data.
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setType("image/*");
        // 使用Intent.ACTION_GET_CONTENT这个Action
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 取得相片后返回本画面
        startActivityForResult(intent, Tag_Update_Header_Gallery);
    }


}

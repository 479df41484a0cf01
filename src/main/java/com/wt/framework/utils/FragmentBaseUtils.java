/*
 * Base fragment that mirrors the activity base. onCreateView inflates getContentView once, runs
 * the hooks initBegin, initData, initView, initViewData, initListener and initEnd around it, and
 * keeps the view in mInflate. Later calls return that same view without rerunning the hooks, so
 * views cached in mViews stay valid. Broadcasts, toasts, animations and dialogs go through the
 * host activity from getActivity, so these helpers need the fragment to be attached. The progress
 * dialog is dismissed when the view is destroyed, and mReceiver is unregistered when the fragment
 * is destroyed.
 */
package com.wt.framework.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wt.framework.R;
import com.wt.framework.widget.CustomProgress;

import java.util.List;

public abstract class FragmentBaseUtils extends Fragment {
    /**
     * Always the simple name of the base class, whatever the subclass; unlike in the activity base
     * it is not final, so a subclass can reassign it.
     */
    public String TAG = FragmentBaseUtils.class.getSimpleName();
    private CustomProgress mLoading;
    private Toast mToast;
    public BroadcastReceiver mReceiver;
    private SparseArray<View> mViews = new SparseArray<View>();
    /**
     * Root view from the first onCreateView. getView searches under it, and its being non-null is
     * what keeps the hooks from running again.
     */
    public View mInflate;

    public void initBegin() {
    }

    ;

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

    ;

    public abstract int getContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mInflate == null) {
            // initBegin runs before inflation, so mInflate is still null there and getView must
            // not be called from it.
            initBegin();
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            mInflate = inflater.inflate(getContentView(), container, false);
            initData();
            initView();
            initViewData();
            initListener();
            initEnd();
        }
        return mInflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing when the view is destroyed keeps a progress dialog from staying up after the
        // fragment's view is gone.
        dismissProgress();
    }

    /**
     * The receiver is registered on the activity once per fragment instance, like the init
     * hooks, so it is unregistered there when the fragment, not only its view, is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = mInflate.findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (T) view;
    }

    /**
     * Typed variant of getView over the same cache; the other getView methods differ only in their
     * cast.
     */
    public ImageView getViewIv(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = mInflate.findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (ImageView) view;
    }

    public TextView getViewTv(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = mInflate.findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (TextView) view;
    }

    public EditText getViewEt(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = mInflate.findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (EditText) view;
    }

    public Button getViewBtn(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = mInflate.findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (Button) view;
    }

    public CheckBox getViewCB(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = mInflate.findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (CheckBox) view;
    }

    public void sendBroad(String channel) {
        getActivity().sendBroadcast(new Intent(channel));
    }

    public void regBroad(List<String> channels) {
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < channels.size(); i++) {
            filter.addAction(channels.get(i));
        }
        // Registers on the host activity, which is also where onDestroy unregisters; mReceiver
        // must be set first.
        getActivity().registerReceiver(mReceiver, filter);
    }

    public void toast(String message) {
        if (mToast != null) {
            mToast.cancel();
        }
        // Uses the host activity as context, so the fragment must be attached.
        mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void startWindow(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
        startWindowAnimation();
    }

    public void startWindow(Intent intent) {
        startActivity(intent);
        startWindowAnimation();
    }

    public void startWindow(Class<?> cls, int requestCode) {
        Intent intent = new Intent(getActivity(), cls);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
        startWindowAnimation();
    }

    public void startWindow(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        startWindowAnimation();
    }

    private void startWindowAnimation() {
        // The transition is applied on the host activity right after the start call.
        getActivity().overridePendingTransition(R.anim.window_left_in, R.anim.window_left_out);
    }

    public void showProgressDialog(String message) {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        mLoading = CustomProgress.show(getActivity(), message, false, null);
    }

    public void showProgressDialog(String message, android.content.DialogInterface.OnCancelListener cancelListener) {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        mLoading = CustomProgress.show(getActivity(), message, false, cancelListener);
    }

    public void dismissProgress() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    /**
     * Unlike the activity version, this takes the context to build with. The dialog is returned
     * unshown, and the negative button only dismisses it.
     */
    public AlertDialog createWhetherDialog(Context context, String title, String content, String positiveT, String negativeT, DialogInterface.OnClickListener onItemClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
        // For example, 10 dp at density 1.5 gives 15.0 and returns 15; any fraction is truncated
        // by the cast.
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
        // Keeps the first and last three characters of a trimmed number of 11 or more characters,
        // with five asterisks between them; shorter input is returned untrimmed.
        String phone = mobile.trim();
        if (phone.length() >= 11) {

            StringBuffer sb = new StringBuffer();
            sb.append(phone.substring(0, 3));
            sb.append("*****");
            sb.append(phone.substring(phone.length() - 3, phone.length()));

            return sb.toString();
        } else {
            return mobile;
        }

    }

}

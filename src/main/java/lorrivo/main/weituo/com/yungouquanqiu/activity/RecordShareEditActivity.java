/*
 * Lets the user compose a share post with a title, a text and up to five pictures, then sends it
 * to the server. The grid adapter shows each picked bitmap plus a trailing add tile. Tapping the
 * add tile opens a popup whose gallery, camera and cancel buttons are handled in this activity's
 * onClick. Each picture handed to setCameraResult joins the shared bitmap list and the grid is
 * redrawn. Publishing checks the form, encodes every bitmap into a JSON array, posts it through
 * HttpService, and picks a toast by comparing the raw reply text.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.ImageOptionsUtils;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;
import lorrivo.main.weituo.com.yungouquanqiu.widget.PopupSelectCameraWindow;

/**
 * desc:我要嗮单
 */
public class RecordShareEditActivity extends ActivityUtils {
    private GridView mGvContent;
    /**
     * Holds the picked pictures in the order they were added. The same list object is handed to
     * the adapter in initView, so adding here and notifying redraws the grid.
     */
    private List<Bitmap> mBitmapList = new ArrayList<>();
    private ContentAdapter mContentAdapter;
    /**
     * Read once in initBegin. publish later takes the user id from it.
     */
    private LoginData mLoginData;
    /**
     * Created on the first tap of the add tile and reused afterwards. Its button ids are the last
     * three cases in onClick.
     */
    private PopupSelectCameraWindow mPopupSelectCameraWindow;

    @Override
    public int getContentView() {
        return R.layout.activity_record_share_edit;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        // The stored current user is cast to LoginData. publish depends on this value being
        // present.
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("我要嗮单");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
        mGvContent = getView(R.id.imageGroup);
        // Gets the very list that setCameraResult appends to, so the grid and the list never
        // diverge.
        mContentAdapter = new ContentAdapter(mBitmapList);
        mGvContent.setAdapter(mContentAdapter);
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.order_publish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.order_publish:
                // The checks run in a fixed order: title present, text present, text at least 15
                // characters, then at least one picture. Only the first failure shows a toast. For
                // example, title "A" with a 14-character text gets only the length message and
                // nothing is sent.
                String order_name = getViewEt(R.id.order_name).getText().toString();
                String order_des = getViewEt(R.id.order_dec).getText().toString();
                if (StringUtils.isEmpty(order_name)) {
                    toast("标题不能为空");
                } else if (StringUtils.isEmpty(order_des)) {
                    toast("嗮单内容不能为空");
                } else if (order_des.length() < 15) {
                    toast("嗮单内容字符数不能少于15位！");
                } else if (mBitmapList.size() == 0) {
                    toast("请上传至少一张嗮单图片！");
                } else {
                    publish(order_name, order_des);
                }
                break;
            // These three ids belong to the popup's buttons, not this layout. Each case hides the
            // popup before acting.
            case R.id.mypersonalhome_userbgselect_gallery:
                mPopupSelectCameraWindow.dismiss();
                // Album and camera launching are base-class helpers. This activity only opens the
                // popup and receives the resulting bitmap.
                startUpAlbum();
                break;
            case R.id.mypersonalhome_userbgselect_camera:
                mPopupSelectCameraWindow.dismiss();
                startCamera();
                break;
            case R.id.mypersonalhome_userbgselect_cancel:
                mPopupSelectCameraWindow.dismiss();
                break;
        }
    }

    private void publish(String order_name, String order_des) {
        String uid = mLoginData.getUserInfo().getUid();
        // The target shop id comes from the launching intent under this key and is sent as-is,
        // even when absent.
        String shopID = getIntent().getStringExtra("BUNDLE_KEY_SD_SHOP_ID");
        JSONArray jsonArray = new JSONArray();
        // Each bitmap becomes one object of the form {"image": encoded string}, keeping list
        // order. A JSONException drops only that picture from the array.
        for (int i = 0; i < mBitmapList.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("image", ImageOptionsUtils.bitmapToString(mBitmapList.get(i)));
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The dialog stays up until the response listener dismisses it first thing.
        showProgressDialog("正在嗮单,请稍等...");
        HttpService.publishShared(uid, shopID, order_name, order_des, jsonArray.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG, "onResponse " + s);
                dismissProgress();
                try{
                    try {
                        // The reply is matched as exact whole text, not parsed, so a reply with
                        // extra spaces or fields falls to the generic failure toast. State 0
                        // closes the screen; state 2 means this order was already shared.
                        if ("{\"state\":0}".equals(s)) {
                            toast("嗮单成功");
                            windowRightOut();
                        } else if ("{\"state\":2}".equals(s)) {
                            toast("你已嗮过此单,不能继续嗮单啦.");
                        } else {
                            toast("嗮单失败,请重试！");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                } catch (Exception e1) {
                    Log.e(TAG, "onResponse 解析出错");
                }
            }
        }, this);
    }

    @Override
    public void setCameraResult(Bitmap bitmap) {
        // The bitmap is appended before notifying, so it lands just ahead of the add tile.
        mBitmapList.add(bitmap);
        mContentAdapter.notifyDataSetChanged();
    }

    /**
     * Draws one cell per picked bitmap plus the add tile, and handles taps on that tile.
     */
    private class ContentAdapter extends CommonAdapter implements View.OnClickListener {
        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public int getCount() {
            // One extra cell for the add tile, so an empty list still shows a single tappable
            // cell.
            return mData.size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(convertView, RecordShareEditActivity.this, R.layout.view_image_item);
            // The position equal to the list size is the add tile. With two bitmaps, positions 0
            // and 1 show pictures and position 2 shows the tile.
            if (position == mData.size()) {
                ((ImageView) holder.getView(R.id.iv_content)).setImageResource(R.drawable.yg_order_add_image);
                holder.getView(R.id.iv_content).setEnabled(true);
                holder.getView(R.id.iv_content).setOnClickListener(this);
            } else {
                Bitmap bitmap = (Bitmap) mData.get(position);
                ((ImageView) holder.getView(R.id.iv_content)).setImageBitmap(bitmap);
                // A recycled cell may still carry the add-tile click listener. A disabled view
                // does not get clicks, so picture cells never open the popup.
                holder.getView(R.id.iv_content).setEnabled(false);
            }
            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_content:
                    // More than four entries means five pictures are already picked, so the cap is
                    // five.
                    if (mData.size() > 4) {
                        toast("最多上传5张");
                    } else {
                        if (mPopupSelectCameraWindow == null) {
                            mPopupSelectCameraWindow = new PopupSelectCameraWindow(RecordShareEditActivity.this, RecordShareEditActivity.this);
                        }
                        // The popup is anchored to the root view with id main, at bottom centre
                        // with no offset.
                        mPopupSelectCameraWindow.showAtLocation((View) RecordShareEditActivity.this.getView(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
            }
        }
    }
}

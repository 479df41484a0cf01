/*
 * Lists the user's saved delivery addresses in a swipe list, with an add/edit entry and
 * swipe-to-delete, and reloads them on every resume. The rows live in one list that the adapter
 * also holds, so every reload or delete refills that list in place. When the intent asks for
 * selection mode, each row shows a check icon. The current pick is kept both as a position and as
 * an address id, so it can be found again after the list changes, and the OK button sends the
 * picked address with a winning-record id to the server. initBegin must have loaded the login data
 * before a reload or a delete reads the uid.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.AddressInfoBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.WinningRecordBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;
import lorrivo.main.weituo.com.yungouquanqiu.widget.ConfirmAddressDialog;

public class UserInfoAddressActivity extends ActivityUtils {
    private String TAG = UserInfoAddressActivity.class.getSimpleName();
    private SwipeMenuListView mListView;
    /**
     * The maximum number of addresses, as reported by the server. The footer shows how many are
     * left; with a maximum of 5 and 2 saved, it reads "已保存2条地址，还能保存3条地址".
     */
    private int mCount;
    private ContentAdapter mContentAdapter;
    private View mFootView;
    private LoginData mLoginData;
    /**
     * Set from the intent; when true, the rows show check icons and the footer shows the OK
     * button.
     */
    private boolean mSelecteAddress;
    /**
     * The first value is the preselected address id from the intent, later replaced by the user's
     * pick; the second is the winning-record id sent with the confirmation.
     */
    private String mSelectedAddressID, mSelectedWinningID;
    /**
     * -1 means nothing is picked yet; each reload or delete resets it, and getView sets it again
     * from the saved id.
     */
    private int mSelectedPosition = -1;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so that addresses added or edited on the add screen appear.
        getListInfo();
    }

    /**
     * A single instance shared with ContentAdapter; it is never replaced, only cleared and
     * refilled.
     */
    private List<AddressInfoBean.AddresslistBean> mContentData = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_user_info_address;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
        mSelecteAddress = getIntent().getBooleanExtra("BUNDLE_KEY_SELECTE_ADDRESS", false);
        mSelectedAddressID = getIntent().getStringExtra("BUNDLE_KEY_SELECTE_ADDRESS_IDX");
        mSelectedWinningID = getIntent().getStringExtra("BUNDLE_KEY_SELECTE_WINNING_ID");
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("地址清单");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);

        // The footer holds the add button, the optional OK button and the count text; it is added
        // before setAdapter is called.
        mFootView = View.inflate(this, R.layout.view_address_foot, null);
        mListView = getView(R.id.user_address_listView);
        mListView.addFooterView(mFootView);
        // Every row gets one delete item, 50dp wide, with the app colour as its background.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.app_color)));
                deleteItem.setWidth(dp2px(50));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                String uid = mLoginData.getUserInfo().getUid();
                // position indexes mContentData directly; index is not checked because the menu
                // has only one item.
                final AddressInfoBean.AddresslistBean bean = mContentData.get(position);
                showProgressDialog("正在删除...");
                HttpService.DeleteAddress(uid, bean.getId(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissProgress();
                        try {
                            // Success only when the reply is exactly {"state":0}; any other text,
                            // including the same JSON with spaces, is treated as failure.
                            if ("{\"state\":0}".equals(s)) {
                                toast("删除成功");
                                // Removal is by id, not by position, so the row is removed
                                // correctly even if the list has changed since the swipe.
                                updateDeleteList(bean.getId());
                            } else {
                                toast("删除失败");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                        }

                    }

                }, UserInfoAddressActivity.this);


                return false;
            }
        });
        mContentAdapter = new ContentAdapter(mContentData);
        mListView.setAdapter(mContentAdapter);

        // The OK button is shown and wired only in selection mode; otherwise it keeps its layout
        // state.
        if (mSelecteAddress) {
            mFootView.findViewById(R.id.user_address_list_button_ok).setVisibility(View.VISIBLE);
            mFootView.findViewById(R.id.user_address_list_button_ok).setOnClickListener(this);
        }

    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        mFootView.findViewById(R.id.user_address_list_button).setOnClickListener(this);
    }

    private void getListInfo() {
        // Needs mLoginData, which initBegin loads from storage.
        String uid = mLoginData.getUserInfo().getUid();
        showProgressDialog("请稍等...");
        HttpService.getAddressList(uid, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissProgress();
                try {
                    Gson gson = new Gson();
                    AddressInfoBean addressInfoBean = gson.fromJson(s, AddressInfoBean.class);
                    // The list is cleared and refilled in place, because the adapter holds this
                    // same list object. The pick is found again by its id when the rows are drawn.
                    mSelectedPosition = -1;
                    mContentData.clear();
                    mContentData.addAll(addressInfoBean.getAddresslist());
                    mContentAdapter.notifyDataSetChanged();
                    // Taken from the reply and kept, so a later delete can update the footer
                    // without another request.
                    mCount = addressInfoBean.getCount();
                    TextView textView = (TextView) mFootView.findViewById(R.id.user_address_intro);
                    textView.setText(String.format("已保存%d条地址，还能保存%d条地址",
                            mContentData.size(), mCount - mContentData.size()));
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }

                dismissProgress();
            }
        }, this);
    }

    /**
     * Every entry with a matching id is removed. The list is rebuilt in place so the adapter's
     * reference stays valid, and the pick is found again by its id when the rows are drawn.
     */
    private void updateDeleteList(String id) {
        List<AddressInfoBean.AddresslistBean> data = new ArrayList<>();
        // This builds a new list that leaves out the deleted id; every entry with that id is
        // dropped.
        for (int i = 0; i < mContentData.size(); i++) {
            AddressInfoBean.AddresslistBean bean = mContentData.get(i);
            if (!id.equals(bean.getId())) {
                data.add(bean);
            }
        }
        mSelectedPosition = -1;
        mContentData.clear();
        mContentData.addAll(data);
        mContentAdapter.notifyDataSetChanged();
        TextView textView = (TextView) mFootView.findViewById(R.id.user_address_intro);
        textView.setText(String.format("已保存%d条地址，还能保存%d条地址",
                mContentData.size(), mCount - mContentData.size()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.user_address_list_button_ok:
                // With no pick, a toast asks the user to choose, and no dialog opens.
                if (mSelectedPosition == -1) {
                    toast("请选择正确的收货地址后,再确认！");
                    break;
                }
                // mSelectedPosition indexes the current mContentData, which getView or a check
                // click has just aligned with it.
                AddressInfoBean.AddresslistBean bean = mContentData.get(mSelectedPosition);
                ConfirmAddressDialog.show(this, new WinningRecordBean(mSelectedWinningID, bean), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showProgressDialog("请稍等...");
                        // The clicked view's tag is cast to WinningRecordBean, and that bean's id
                        // and contents are sent.
                        WinningRecordBean bean = (WinningRecordBean) v.getTag();
                        HttpService.ConfirmAddress(bean.getId(), bean, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.e(TAG, "onResponse " + s);
                                dismissProgress();
                                try {
                                    // Only the exact reply {"state":0} counts as success; on
                                    // success the screen closes.
                                    if ("{\"state\":0}".equals(s)) {
                                        toast("确认收货成功,尽快为您发货");
                                        windowRightOut();
                                    } else {
                                        toast("确认收货失败");
                                    }
                                } catch (Exception e1) {
                                    Log.e(TAG, "onResponse ");
                                }
                            }

                        }, UserInfoAddressActivity.this);
                    }
                });

                break;
            case R.id.user_address_list_button:
                startWindow(UserInfoAddressAddActivity.class);
                break;
        }
    }

    /**
     * Rows are read from mData but counted from mContentData; both refer to the same list, because
     * the adapter is built with mContentData.
     */
    private class ContentAdapter extends CommonAdapter implements View.OnClickListener {
        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public int getCount() {
            return mContentData.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AddressInfoBean.AddresslistBean bean = (AddressInfoBean.AddresslistBean) mData.get(position);
            ViewHolder holder = ViewHolder.get(convertView, UserInfoAddressActivity.this, R.layout.user_info_address_list_item);

            if (mSelecteAddress) {
                ImageView icCheck = (ImageView) holder.getView(R.id.user_address_item_check);
                icCheck.setVisibility(View.VISIBLE);
                // The pick is found again by id. While the position is -1, the first drawn row
                // whose id matches becomes the pick. For example, with ids [a,b,c] and saved id b,
                // drawing row 1 sets the position to 1. This happens only when that row is drawn.
                if (mSelectedPosition == -1 && mSelectedAddressID.equals(bean.getId())) {
                    mSelectedPosition = position;
                }
                if (mSelectedPosition == position) {
                    icCheck.setImageResource(R.drawable.cart_checked_icon_new);
                } else {
                    icCheck.setImageResource(R.drawable.cart_check_icon_new);
                }
                // The row position is stored on the icon so the click handler knows which row was
                // tapped.
                icCheck.setTag(position);
                icCheck.setOnClickListener(this);
            }

            ((TextView) holder.getView(R.id.user_address_item_name)).setText(String.format("收货人：%s", bean.getShouhuoren()));
            ((TextView) holder.getView(R.id.user_address_item_qq)).setText(String.format("QQ：%s", encryptionPhone(bean.getQq())));
            ((TextView) holder.getView(R.id.user_address_item_alipay)).setText(String.format("支付宝账号：%s", encryptionPhone(bean.getZhifubao())));
            ((TextView) holder.getView(R.id.user_address_item_alipay_name)).setText(String.format("支付宝真实姓名：%s", encryptionPhone(bean.getZhifubaoname())));
            ((TextView) holder.getView(R.id.user_address_item_telephone)).setText(String.format("手机号：%s", encryptionPhone(bean.getMobile())));
            String sheng = bean.getSheng();
            String shi = bean.getShi();
            String xian = bean.getXian();
            // The same rule as on the profile screen: a city equal to the province is dropped from
            // the joined address.
            if (sheng.equals(shi)) {
                shi = "";
            }
            String address = sheng + shi + xian + bean.getJiedao();
            ((TextView) holder.getView(R.id.user_address_item_address)).setText(String.format("收货地址：%s", address));
            // Rows flagged "N" show the badge. The GONE branch is needed because recycled row
            // views may still show it from an earlier row.
            if ("N".equals(bean.getDefaultX())) {
                holder.getView(R.id.user_address_item_default).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.user_address_item_default).setVisibility(View.GONE);
            }
            // The edit button carries its row's bean as a tag, so the click handler needs no
            // position lookup.
            holder.getView(R.id.user_address_item_edit).setTag(bean);
            holder.getView(R.id.user_address_item_edit).setOnClickListener(this);
            return holder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_address_item_check:
                    // The position comes from the tag set in getView; redrawing all rows moves the
                    // checked icon to it.
                    int position = (Integer) v.getTag();
                    mSelectedPosition = position;
                    // The id is kept too, so the pick survives a reload or a deleted row.
                    mSelectedAddressID = mContentData.get(position).getId();
                    mContentAdapter.notifyDataSetChanged();
                    break;
                case R.id.user_address_item_edit:
                    AddressInfoBean.AddresslistBean bean = (AddressInfoBean.AddresslistBean) v.getTag();
                    Intent intent = new Intent(UserInfoAddressActivity.this, UserInfoAddressAddActivity.class);
                    // The add screen opens in edit mode and receives the row's bean as an extra.
                    intent.putExtra("BUNDLE_KEY_EDIT_ADDRESS_BEAN", bean);
                    intent.putExtra("BUNDLE_KEY_EDIT_ADDRESS", true);
                    startWindow(intent);
                    break;
            }

        }

    }
}

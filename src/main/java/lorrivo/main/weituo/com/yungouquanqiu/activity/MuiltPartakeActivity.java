/*
 * Shows a horizontal list of LikeBean items loaded from HttpService.getLikeList, with an
 * empty-state image, text and button set up in initView. initView builds the RecyclerView and its
 * adapter over mLikeData. initEnd then requests the data, and the callback appends the parsed
 * results to that list and notifies the adapter. The back button closes the screen, and the
 * empty-state button opens the full goods listing through skipAllWindow.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.adapter.RecyclerViewAdapter;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LikeBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 多期参与
 */
public class MuiltPartakeActivity extends ActivityUtils {
    private RecyclerViewAdapter mRecyclerAdapter;
    /**
     * Handed to RecyclerViewAdapter at construction; it is only appended to in place and never
     * reassigned.
     */
    private List<LikeBean> mLikeData = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_muilt_partake;
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("多期参与");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);

        RecyclerView mRecyclerView = getView(R.id.recyclerview_horizontal);
        //LinearLayoutManager是线性布局的管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //横向排列
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        //为RecyclerView设置适配器
        mRecyclerAdapter = new RecyclerViewAdapter(this,mLikeData);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        ((ImageView)getView(R.id.no_goods_image)).setImageResource(R.drawable.nodata_mutil_buy);
        ((TextView)getView(R.id.no_goods_value)).setText("多期参与，多个机会");
        ((TextView)getView(R.id.no_goods_but)).setText("立即乐购");
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.no_goods_but).setOnClickListener(this);
    }

    @Override
    public void initEnd() {
        // Starts the request, whose callback uses the mRecyclerAdapter created in initView.
        super.initEnd();
        getLikeList();
    }

    private void getLikeList(){
        HttpService.getLikeList(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                try {
                    // The reply is parsed as a JSON array of LikeBean, and each call appends to
                    // whatever the list already holds. A parse error, or a null result that makes
                    // addAll throw, leaves the list unchanged and is only logged.
                    TypeToken<List<LikeBean>> type = new TypeToken<List<LikeBean>>() {};
                    List<LikeBean> result = new Gson().fromJson(response, type.getType());
                    mLikeData.addAll(result);
                    //刷新数据
                    mRecyclerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.no_goods_but://跳转到主界面的商品列表界面
                // The label "全部商品" is passed to skipAllWindow to open the goods listing.
                skipAllWindow("全部商品");
                break;
            default:
                break;
        }
    }
}

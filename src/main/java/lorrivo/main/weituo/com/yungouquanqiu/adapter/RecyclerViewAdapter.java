/*
 * Shows a list of LikeBean items as image-and-title cells in a RecyclerView, and checks with the
 * server that a product still exists before opening its detail page. onCreateViewHolder inflates
 * the cell and keeps its image and title views in a ViewHolder, and onBindViewHolder fills those
 * views from mData. The bound item is stored as the image's tag, so the click listener reads the
 * item back from the tapped view. On a tap, the server's reply decides whether
 * ProductDetailActivity opens or the list is told to refresh.
 */
package lorrivo.main.weituo.com.yungouquanqiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wt.framework.utils.ImageLoaderUtils;

import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LikeBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list object is held as is, so changes made to it show up only after a
     * RecyclerView notify call.
     */
    private List<LikeBean> mData;
    private Context mContext;

    public RecyclerViewAdapter(Context context, List<LikeBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null root, the item layout's own width and height attributes are not applied to
        // the cell.
        View v = View.inflate(viewGroup.getContext(), R.layout.item_home_gallery_img, null);
        return new ViewHolder(v, (ImageView) v.findViewById(R.id.iv_content), (TextView) v.findViewById(R.id.tv_title));
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapter.ViewHolder viewHolder, int position) {
        LikeBean data = mData.get(position);
        // The image URL is a fixed host and upload folder followed by the item's thumb path, so a
        // thumb of "a/b.jpg" ends in "statics/uploads/a/b.jpg".
        String url = String.format("%s%s%s", "http://shop.example/", "statics/uploads/", data.getThumb());
        ImageLoaderUtils.loaderDefaultPic(url, viewHolder.mIvContent);
        // Titles may carry the HTML entity "&nbsp;", which is dropped rather than turned into a
        // space.
        String title = data.getTitle().replace("&nbsp;", "");
        viewHolder.mTvTitle.setText(title);
        //设置点击事件
        viewHolder.mIvContent.setTag(data);
        viewHolder.mIvContent.setOnClickListener(new OnImageClickListener());

    }

    private class OnImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Long.valueOf throws NumberFormatException if the item id is not numeric, so no
            // request is sent in that case.
            final LikeBean data = (LikeBean) v.getTag();
            final Intent intent = new Intent(mContext, ProductDetailActivity.class);
            //跳转之前先判断一下该商品是不是已经过期或下架
            HttpService.getProductDetails(Long.valueOf(data.getId()), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty reply or an empty JSON array "[]" means the product is gone.
                    if(null == response || 0==response.length() || "[]".equals(response)){
                        // After the toast, a broadcast with action "refreshLike" is sent so that
                        // any registered receiver can react.
                        Toast.makeText(mContext, "该商品已经不存在！", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent();
                        i.setAction("refreshLike");
                        mContext.sendBroadcast(i);
                    }else{
                        // The id is passed as a long under "BUNDLE_KEY_SHOPPING_ID", and the
                        // detail page opens only after the server has confirmed the product.
                        intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(data.getId()));
                        mContext.startActivity(intent);
                    }
                }
            }, new Response.ErrorListener() {
                // A failed check opens no page and shows the network error message.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mContext, "网络链接错误,请重新尝试!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Keeps the views found in onCreateViewHolder, so binding needs no findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIvContent;
        public TextView mTvTitle;

        public ViewHolder(View itemView, ImageView ivContent, TextView tvTitle) {
            super(itemView);
            mIvContent = ivContent;
            mTvTitle = tvTitle;

        }
    }
}

/*
 * Builds a bottom-anchored, full-width AlertDialog holding a GridView of six share targets, each
 * an icon with a title. The constructor shows the dialog, sizes its window, swaps in the custom
 * layout and then fills the grid; show and dismiss reuse that one dialog.
 */
package com.wt.framework.social;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDialog {

    private AlertDialog dialog;
    /**
     * GridView
     */
    private SimpleAdapter mSimpleAdapter;
    /**
     * Parallel to titles: entry i of each forms grid item i, so both arrays need the same order,
     * and titles needs at least as many entries.
     */
    private int[] imgs = {R.drawable.btn_share_weixin, R.drawable.btn_share_weixin_circle, R.drawable.btn_share_qq, R.drawable.btn_share_qzone, R.drawable.btn_share_sina, R.drawable.btn_share_copy};
    /**
     * SocialActivityUtils switches on these exact texts to pick a platform, so renaming one breaks
     * that dispatch.
     */
    private String[] titles = new String[]{"微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博", "复制链接"};

    public ShareDialog(Context context, AdapterView.OnItemClickListener listener) {
        dialog=new AlertDialog.Builder(context).create();
        // Shown before setContentView, since AlertDialog installs its own content when first shown
        // and would replace a layout set earlier.
        dialog.show();
        setFillWidthDialog();
        Window window=dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.custom_shared_dialog);
        initGridView(context,window,listener);
    }

    /**
     * 适配宽度
     */
    private void setFillWidthDialog() {
        Window win = dialog.getWindow();
        // Zero decor padding plus a MATCH_PARENT width lets the dialog reach both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        win.setAttributes(lp);
    }

    /**
     * 初始化GridView数据
     */
    private void initGridView(Context context, Window window, AdapterView.OnItemClickListener listener) {
        GridView gridView= (GridView) window.findViewById(R.id.share_gridView);
        List<HashMap<String, Object>> shared_data = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Image", imgs[i]);
            map.put("Title", titles[i]);
            shared_data.add(map);
        }
        mSimpleAdapter = new SimpleAdapter(context, shared_data, R.layout.custom_share_item,
                new String[]{"Image", "Title"}, new int[]{R.id.iv_shared, R.id.tv_title});
        gridView.setAdapter(mSimpleAdapter);
        gridView.setOnItemClickListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
}

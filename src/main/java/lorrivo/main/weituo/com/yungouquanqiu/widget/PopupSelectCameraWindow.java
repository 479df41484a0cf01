/*
 * Shows a full-screen popup with a dark backdrop where the user picks a picture from the gallery
 * or camera, or cancels. All three buttons share the caller's listener, which must tell them apart
 * by view id. None of these buttons closes the popup, so the caller decides when to dismiss it. A
 * finger lifted above the bottom button panel does close it.
 */
package lorrivo.main.weituo.com.yungouquanqiu.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import lorrivo.main.weituo.com.yungouquanqiu.R;

/**
 * 选择图片   由相册或者相机选择
 */
public class PopupSelectCameraWindow extends PopupWindow
{
    private View mInflate;

    public PopupSelectCameraWindow(Context context, View.OnClickListener itemsOnClick)
    {
        super(context);
        mInflate = View.inflate(context, R.layout.popup_camera, null);
        setContentView(mInflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupBottomAnimation);
        setFocusable(true);

        // Alpha 0xb0 makes this backdrop darker than a 0x70 tint.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        mInflate.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only a release above the panel's top edge dismisses; releases on the panel
                // itself are consumed and do nothing.
                int     height = mInflate.findViewById(R.id.userphotoselect_bottom_ll).getTop();
                int     y      = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        dismiss();
                    }
                }
                return true;
            }
        });

        mInflate.findViewById(R.id.mypersonalhome_userbgselect_gallery).setOnClickListener(itemsOnClick);
        mInflate.findViewById(R.id.mypersonalhome_userbgselect_camera).setOnClickListener(itemsOnClick);
        mInflate.findViewById(R.id.mypersonalhome_userbgselect_cancel).setOnClickListener(itemsOnClick);
    }
}

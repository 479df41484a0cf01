/*
 * Shows HTML such as a registration agreement in a full-screen popup over a translucent dark
 * backdrop. The constructor sets up the window, makes a release above the content block close the
 * popup, and loads the HTML through loadDataWithBaseURL. While the page loads, the host activity's
 * progress dialog is shown, and it is closed once load progress passes 50. loadHtmlData later
 * swaps new HTML into the same WebView, which the constructor has already looked up.
 */
package lorrivo.main.weituo.com.yungouquanqiu.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;

public class PopupRegisterProtocal extends PopupWindow
{

    /**
     * The host activity, kept so the page load can show and dismiss its progress dialog.
     */
    private ActivityUtils mActivity;
    private View          mInflate;

    public PopupRegisterProtocal(final ActivityUtils context, String html)
    {
        super(context);

        mActivity = context;
        mInflate = View.inflate(context, R.layout.popup_register_protocal, null);
        setContentView(mInflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupBottomAnimation);
        setFocusable(true);
        // ARGB colour with alpha 0x70, so the content behind shows through a dark tint.
        ColorDrawable dw = new ColorDrawable(0x70000000);
        setBackgroundDrawable(dw);
        mInflate.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The content block's top edge, in the root view's coordinates. If it sits at 600
                // px, a finger lifted at y = 400 closes the popup and one lifted at y = 700 does
                // not. Returning true consumes every touch on the root.
                int height = mInflate.findViewById(R.id.ll_protocal_content).getTop();
                int y = (int) event.getY();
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

        // Must run after mInflate is assigned, because the WebView is found inside it.
        loadDataWithBaseURL(html);

        mInflate.findViewById(R.id.register_iv_exit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    private WebView mWeb;

    private void loadDataWithBaseURL(String html)
    {
        mActivity.showProgressDialog("加载中...");
        mWeb = (WebView) mInflate.findViewById(R.id.register_web_view);
        WebSettings settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true);

        /**
         *  启用本地 DOM Storage API
         */
        settings.setDomStorageEnabled(true);
        /**
         *  动态获取h5内容并展示在WebView上的用法
         */
        mWeb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        // onProgressChanged fires on each progress step, so dismissProgress may be called several
        // times once progress passes 50.
        mWeb.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                if (newProgress > 50)
                {
                    mActivity.dismissProgress();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
            }
        });

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWeb.setWebViewClient(new WebViewClient());

    }

    /**
     * Replaces the displayed page without showing the progress dialog.
     */
    public void loadHtmlData(String html)
    {
        mWeb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}

/*
 * Checks WebActivity under Robolectric for a logged-in account: the title and URL it is started
 * with, and login cookies set for the mall host alone. It also checks how page titles replace the
 * bar's title, how the WebViewClient sends product and other links to new screens, and that the
 * back button finishes the activity.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserWebTest extends ShopTestBase {

    @Test
    public void webPage() throws Exception {
        login("13800000001", "123456");
        String url = "http://mall.example/app/set/set-problem.html?nomune=1";
        WebActivity web = start(WebActivity.class, new Intent().putExtra("BUNDLE_KEY_Title", "常见问题").putExtra("BUNDLE_KEY_Url", url));
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView page = Shadows.shadowOf(view);
        assertEquals("常见问题", text(web, R.id.actionbar_tv_name));
        // ShadowWebView only records the last URL passed to loadUrl; nothing is fetched or
        // rendered.
        assertEquals(url, page.getLastLoadedUrl());
        // The server has the page, and the mall host gets the user's login cookies.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>常见问题</title>"));
        }
        // getCookie joins the host's cookies with "; ", so startsWith expects uid first with
        // ushell right after it.
        assertTrue(CookieManager.getInstance().getCookie(url).startsWith("uid=1; ushell="));

        // A page title of at most 8 characters replaces the bar's.
        page.getWebChromeClient().onReceivedTitle(view, "这是一个很长很长的网页标题");
        assertEquals("常见问题", text(web, R.id.actionbar_tv_name));
        page.getWebChromeClient().onReceivedTitle(view, "帮助");
        assertEquals("帮助", text(web, R.id.actionbar_tv_name));

        // A product link opens the product; another link opens a new web page.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "http://mall.example/?/mobile/mobile/item/1001"));
        Intent product = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(1001L, product.getLongExtra("BUNDLE_KEY_SHOPPING_ID", 0));
        // Only the URL extra of the next started intent is checked here, not which activity it
        // starts.
        page.getWebViewClient().shouldOverrideUrlLoading(view, "http://mall.example/app/set/set-gonggao.html");
        assertEquals("http://mall.example/app/set/set-gonggao.html", Shadows.shadowOf(web).getNextStartedActivity().getStringExtra("BUNDLE_KEY_Url"));

        // Other hosts get no cookies.
        start(WebActivity.class, new Intent().putExtra("BUNDLE_KEY_Title", "其它").putExtra("BUNDLE_KEY_Url", "http://other.example/a.html"));
        // A second WebActivity is started for a foreign host; getCookie gives null when no cookie
        // was set for it.
        assertNull(CookieManager.getInstance().getCookie("http://other.example/a.html"));
        // The back button belongs to the first activity, web, which must finish.
        click(web.findViewById(R.id.actionbar_btn_left));
        assertTrue(web.isFinishing());
    }
}

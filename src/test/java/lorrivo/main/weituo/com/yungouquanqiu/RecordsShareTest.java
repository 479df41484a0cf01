/*
 * Exercises the share editor for a period the user has won and that has been delivered. Each test
 * first prepares that win through the test server: it opens a period, buys it with no draw delay,
 * then delivers it. The first test publishes with one photo and then checks the winning record and
 * the user's share list. The second checks the editor's validation toasts, and that a period
 * already shared through the HTTP call cannot be shared again. addPhoto stands in for the gallery
 * pick that both tests use.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import lorrivo.main.weituo.com.yungouquanqiu.activity.RecordShareEditActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ShareDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.UserSingleActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WinningRecordActivity;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsShareTest extends RecordsBase {

    /** The winner of a shipped period shares it with a photo from the gallery; my shares list it. */
    @Test
    public void publishShareWithPhotoThenMyShares() throws Exception {
        login("13800000004", "123456");
        // With a zero draw delay the period is drawn as soon as it is bought, so the win already
        // exists when the editor opens.
        server.setDrawDelay(0);
        String brush = openPeriod("牙刷");
        buy(brush, 299);
        server.deliver(brush);

        RecordShareEditActivity edit = start(RecordShareEditActivity.class, new Intent().putExtra("BUNDLE_KEY_SD_SHOP_ID", brush));
        edit.getViewEt(R.id.order_name).setText("牙刷到了");
        edit.getViewEt(R.id.order_dec).setText("刷得很干净，一块钱就中了，太开心了");
        click(edit.findViewById(R.id.order_publish));
        // Publishing with no photo is refused before anything else, so the photo is added only
        // after this check.
        awaitToast("请上传至少一张嗮单图片！");
        addPhoto(edit);
        GridView grid = edit.findViewById(R.id.imageGroup);
        // Two tiles: the one photo added, plus the add tile, which stays last.
        assertEquals(2, grid.getAdapter().getCount());
        click(edit.findViewById(R.id.order_publish));
        awaitToast("嗮单成功");
        assertTrue(edit.isFinishing());
        WinningRecordActivity wins = start(WinningRecordActivity.class, new Intent());
        View win = waitRow(((PullToRefreshListView) wins.findViewById(R.id.par_list)).getRefreshableView(), "飞利浦");
        // Once the share is published, the win's row ends in the completed state.
        assertTrue(texts(win), texts(win).endsWith("|已完成|"));

        UserSingleActivity mine = start(UserSingleActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.par_list)).getRefreshableView();
        View row = waitRow(list, "飞利浦 声波电动牙刷");
        assertTrue(texts(row).contains("刷得很干净，一块钱就中了，太开心了"));
        // Only one photo was uploaded, so only the first of the three image slots is visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.share_image1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.share_image2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.share_image3).getVisibility());
        click(row.findViewById(R.id.share_area_info));
        Intent detail = Shadows.shadowOf(mine).getNextStartedActivity();
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the share's id as a string of digits.
        assertTrue(detail.getStringExtra("BUNDLE_KEY_ShareDetail_ID").matches("\\d+"));
    }

    /** The editor's rules: title and 15-character text needed, at most five photos, and one share per win. */
    @Test
    public void publishRulesAndSecondShare() throws Exception {
        login("13800000004", "123456");
        server.setDrawDelay(0);
        String cooker = openPeriod("电饭煲");
        buy(cooker, 333);
        server.deliver(cooker);
        // The first share goes straight through HttpService with an empty photo list and answers
        // state 0. The editor below therefore meets a win that has already been shared.
        assertEquals("{\"state\":0}", call(l -> HttpService.publishShared(uid(), cooker, "电饭煲", "煮饭很香，全家都喜欢吃，值得一试", "[]", l, FAIL)));

        RecordShareEditActivity edit = start(RecordShareEditActivity.class, new Intent().putExtra("BUNDLE_KEY_SD_SHOP_ID", cooker));
        click(edit.findViewById(R.id.order_publish));
        // The empty title is the first check, ahead of the text length.
        awaitToast("标题不能为空");
        edit.getViewEt(R.id.order_name).setText("再晒一次");
        edit.getViewEt(R.id.order_dec).setText("太短了");
        click(edit.findViewById(R.id.order_publish));
        // "太短了" is three characters, below the 15-character minimum.
        awaitToast("嗮单内容字符数不能少于15位！");
        for (int i = 0; i < 5; i++) {
            addPhoto(edit);
        }
        GridView grid = edit.findViewById(R.id.imageGroup);
        // Five photos plus the add tile make six children. Tapping the sixth, the add tile, once
        // five photos are in is refused.
        await(() -> grid.getChildCount() == 6);
        click(grid.getChildAt(5).findViewById(R.id.iv_content));
        awaitToast("最多上传5张");
        // This text is 17 characters long, enough for the minimum, so the only check left to stop
        // publishing is the one-share-per-win rule.
        edit.getViewEt(R.id.order_dec).setText("煮饭很香，全家都喜欢吃，再来晒一次");
        click(edit.findViewById(R.id.order_publish));
        awaitToast("你已嗮过此单,不能继续嗮单啦.");
    }

    /** Picks a picture as a user would: the add tile, "from the gallery", and the gallery's answer. */
    static void addPhoto(Activity edit) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 40 by 30 single-colour PNG is written to the cache directory on each call, overwriting
        // the last one. Its URI is returned as the gallery's answer.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GridView grid = edit.findViewById(R.id.imageGroup);
        // tiles is the adapter count before the pick, and the last tile is the add tile. The child
        // count is awaited so that getChildAt finds the laid-out view.
        int tiles = grid.getAdapter().getCount();
        await(() -> grid.getChildCount() == tiles);
        click(grid.getChildAt(tiles - 1).findViewById(R.id.iv_content));
        // The add tile opens a popup window. Its gallery entry starts an activity for a result.
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.mypersonalhome_userbgselect_gallery));
        ShadowActivity shadow = Shadows.shadowOf(edit);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The started intent must be a GET_CONTENT request. The shadow then delivers RESULT_OK
        // with the file's URI as data, as a gallery would.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The pick is complete when the adapter holds one more tile.
        await(() -> grid.getAdapter().getCount() == tiles + 1);
    }
}

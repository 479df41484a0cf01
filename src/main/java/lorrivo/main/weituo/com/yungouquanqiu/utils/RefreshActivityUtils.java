package lorrivo.main.weituo.com.yungouquanqiu.utils;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wt.framework.utils.LoadDataType;

/**
 * Activity with one pull-to-refresh list paged from 1: the first page loads when the screen is
 * built, a pull down reloads page 1 and a pull up asks for the next page. Subclasses fetch a
 * page in loadData, update the adapter's list, then call refreshNotifyDataSetChanged and
 * refreshComplete.
 */
public abstract class RefreshActivityUtils extends ActivityUtils implements PullToRefreshBase.OnRefreshListener2 {

    private static final int PAGE_ROWS = 10;
    private PullToRefreshListView mRefreshListView;
    private BaseAdapter mRefreshAdapter;
    private Handler mRefreshHandler = new Handler();
    private int mPageNo = 1;

    /**
     * Call this before any load completes, because refreshNotifyDataSetChanged and refreshComplete
     * use the list and adapter set here.
     */
    public void initRefresh(PullToRefreshListView listView, BaseAdapter adapter) {
        mRefreshListView = listView;
        mRefreshAdapter = adapter;
        mRefreshListView.setAdapter(adapter);
        // BOTH enables both pull down and pull up, which reach the two callbacks below.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
    }

    /**
     * Loads page pageNo of pageRows rows; FirstLoad and RefreshLoad replace the list, MoreLoad
     * appends to it.
     */
    public abstract void loadData(int pageNo, int pageRows, LoadDataType loadDataType);

    @Override
    public void initEnd() {
        mPageNo = 1;
        loadData(mPageNo, PAGE_ROWS, LoadDataType.FirstLoad);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mPageNo = 1;
        loadData(mPageNo, PAGE_ROWS, LoadDataType.RefreshLoad);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pages count from 1, with 10 rows each. After a reset, pull ups ask for page 2 (rows 11
        // to 20), then page 3 (rows 21 to 30).
        mPageNo++;
        loadData(mPageNo, PAGE_ROWS, LoadDataType.MoreLoad);
    }

    public void refreshNotifyDataSetChanged() {
        mRefreshAdapter.notifyDataSetChanged();
    }

    public void refreshComplete() {
        dismissProgress();
        // Delayed like the other lists: completing in the frame the refresh started can leave
        // the header showing.
        mRefreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshListView.onRefreshComplete();
            }
        }, 100);
    }
}

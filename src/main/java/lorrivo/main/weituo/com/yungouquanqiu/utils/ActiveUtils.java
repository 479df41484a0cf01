/*
 * Keeps a local shopping cart as ActiveAndroid rows of TabIndexChildBean keyed by "ids". insert
 * adds an item or increments its count, capped by the remaining count from getShenyurenshu. Items
 * whose pos is "1" are further held to the limit from getPurchaseNumber, which reads the
 * "Purchase_SHARED_DATA" list from SharedPreferences. Adding a new row and both delete methods
 * broadcast "BUNDLE_KEY_HOME_UPDATE_CART" so cart views can refresh. Messages go through the
 * owning ActivityUtils' toast.
 */
package lorrivo.main.weituo.com.yungouquanqiu.utils;

import android.content.Intent;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.wt.framework.utils.SharedPreferencesUtils;

import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;

public class ActiveUtils implements IConstantPool {

    ActivityUtils mActivity;

    public ActiveUtils(ActivityUtils mActivity) {
        this.mActivity = mActivity;
    }

    public TabIndexChildBean select(TabIndexChildBean bean) {
        // Returns one stored row with the same ids, or null. If several rows share the ids,
        // RANDOM() makes the choice arbitrary.
        return new Select()
                .from(TabIndexChildBean.class)
                .where("ids = ?", bean.getIds())
                .orderBy("RANDOM()")
                .executeSingle();
    }

    public void insert(TabIndexChildBean bean) {
        TabIndexChildBean result = select(bean);
        int purchaseNumber = getPurchaseNumber(bean);
        // A result of 0 means the item is already in the purchase list. That blocks adding it,
        // whatever its pos.
        if (purchaseNumber == 0) {
            mActivity.toast("限购专区每个商品限购1件,无法继续购买,谢谢您的支持！");
        } else {
            int remaining = Integer.valueOf(bean.getShenyurenshu());
            if (result == null) {
                // A new row starts at min(remaining, max), where max is 10, or 1 when the cloud
                // price's integer part exceeds 1. For example, remaining 7 at price 1 gives 7,
                // remaining 50 at price 5 gives 1, and price 1.5 truncates to 1 so max stays 10.
                int max = 10;
                Double yunjiage = Double.valueOf(bean.getYunjiage());
                if (yunjiage != null && yunjiage.intValue() > 1) {
                    max = 1;
                }
                if (remaining < max) {
                    bean.setSum(remaining);
                } else {
                    bean.setSum(max);
                }
                // Limited items (pos "1") start at purchaseNumber, which is 1 here because 0 was
                // rejected above.
                if ("1".equals(bean.getPos())) {
                    bean.setSum(purchaseNumber);
                }
                bean.save();
                mActivity.toast("已添加到购物车");
                mActivity.sendBroadcast(new Intent("BUNDLE_KEY_HOME_UPDATE_CART"));
            } else {
                // An existing row grows by one. If that would exceed the remaining count, nothing
                // is saved and no message is shown.
                int sum = result.getSum() + 1;
                if (sum <= remaining) {
                    if ("1".equals(bean.getPos())) {// 限购专区的商品
                        // Here purchaseNumber is 1, so any second unit of a limited item is
                        // refused.
                        if (sum > purchaseNumber) {
                            mActivity.toast("已达限购数量,无法继续购买,谢谢您的支持！");
                            return;
                        }
                    }
                    updateNumber(bean, sum);
                    mActivity.toast("已添加到购物车");
                }
            }
        }
    }

    public void updateNumber(TabIndexChildBean bean, int number) {
        TabIndexChildBean model = new Select()
                .from(TabIndexChildBean.class)
                .where("ids = ?", bean.getIds())
                .orderBy("RANDOM()")
                .executeSingle();
        // The new quantity is saved only if it is within the remaining count and, for limited
        // items, within the purchase limit. Otherwise the row is left unchanged. If no row exists,
        // nothing is written.
        int remaining = Integer.valueOf(bean.getShenyurenshu());
        if (remaining >= number) {
            if ("1".equals(bean.getPos())) {// 限购专区的商品
                int purchaseNumber = getPurchaseNumber(bean);
                if (number > purchaseNumber) {
                    mActivity.toast("已达限购数量,无法继续购买,谢谢您的支持！");
                    return;
                }
            }
            if (model != null) {
                model.setSum(number);
                model.save();
            }
        }
    }

    public List<TabIndexChildBean> select() {
        return new Select()
                .from(TabIndexChildBean.class)
                .execute();
    }

    public void delete(String ids) {
        // The broadcast is sent before the rows are deleted.
        mActivity.sendBroadcast(new Intent("BUNDLE_KEY_HOME_UPDATE_CART"));

        new Delete()
                .from(TabIndexChildBean.class)
                .where("ids = ?", ids)
                .execute();
    }

    public void delete() {
        mActivity.sendBroadcast(new Intent("BUNDLE_KEY_HOME_UPDATE_CART"));
        new Delete()
                .from(TabIndexChildBean.class)
                .execute();
    }

    // 获取限购专区的个人购买次数
    public int getPurchaseNumber(TabIndexChildBean bean) {
        // Defaults to 1 (one unit allowed). Each stored entry is split on commas and matches when
        // it has at least two fields and the first equals the item's ids. For example, "88,3"
        // matches ids "88" and yields 0.
        int result = 1;
        List<String> list = SharedPreferencesUtils
                .getStringArray("Purchase_SHARED_DATA");
        for (int i = 0; i < list.size(); i++) {
            String[] values = list.get(i).split(",");

            if (values.length > 1 && values[0].equals(bean.getIds())) {
                result = 0;
                break;
            }
        }
        return result;
    }
}

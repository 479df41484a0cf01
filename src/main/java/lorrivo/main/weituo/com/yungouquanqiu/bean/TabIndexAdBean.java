/*
 * Holds banner slides as a list of entries, each an image src and a shop_id kept as text; the list
 * stays null unless set.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

/** Home banner slides. */
public class TabIndexAdBean {
    private List<ListItemsEntity> listItems;

    public List<ListItemsEntity> getListItems() {
        return listItems;
    }

    public static class ListItemsEntity {
        private String src;
        private String shop_id;

        public String getSrc() {
            return src;
        }

        public String getShop_id() {
            return shop_id;
        }
    }
}

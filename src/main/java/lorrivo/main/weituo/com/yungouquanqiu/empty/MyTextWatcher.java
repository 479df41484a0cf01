package lorrivo.main.weituo.com.yungouquanqiu.empty;

import android.text.TextWatcher;
import android.widget.EditText;

import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;

/**
 * Keeps the field, its list position and the cart item it edits, so the watcher can tell which
 * row changed; subclasses implement afterTextChanged.
 */
public abstract class MyTextWatcher implements TextWatcher {

    public EditText editText;
    public int position;
    public TabIndexChildBean bean;

    /**
     * bean is held by reference, not copied. Changes made through it, such as setSum, show up in
     * the list's own object.
     */
    public MyTextWatcher(EditText editText, int position, TabIndexChildBean bean) {
        this.editText = editText;
        this.position = position;
        this.bean = bean;
    }

    /**
     * Only afterTextChanged is left to subclasses. The other two callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

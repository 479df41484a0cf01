/*
 * Abstract focus listener that carries an EditText and its list position into subclasses, which
 * still implement onFocusChange.
 */
package lorrivo.main.weituo.com.yungouquanqiu.empty;

import android.view.View;
import android.widget.EditText;

public abstract class MyOnFocusChangeListener implements View.OnFocusChangeListener {

    public EditText editText;
    public int position;

    public MyOnFocusChangeListener(EditText editText, int position){
        this.editText = editText;
        this.position = position;
    }

}

/*
 * Abstract Volley string listener that stores a position for a subclass's onResponse to read.
 */
package lorrivo.main.weituo.com.yungouquanqiu.empty;

import com.android.volley.Response;

public abstract class MyPagerResponse implements Response.Listener<String> {
    public int position;

    public MyPagerResponse(int position){
        this.position = position;
    }

}

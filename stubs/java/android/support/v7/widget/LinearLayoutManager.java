/* Replacement for the support library's LinearLayoutManager: the orientation RecyclerView lays its items out in. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public static final int HORIZONTAL = OrientationHelper.HORIZONTAL;
    public static final int VERTICAL = OrientationHelper.VERTICAL;

    private int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Any value is kept; the library throws IllegalArgumentException for one other than HORIZONTAL
     * or VERTICAL.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }
}

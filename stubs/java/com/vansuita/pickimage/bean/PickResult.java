// Stand-in for the pickimage library's result (com.vansuita.pickimage is not served): the picked bitmap, or null on error.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

public class PickResult {
    private final Bitmap mBitmap;

    public PickResult(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}

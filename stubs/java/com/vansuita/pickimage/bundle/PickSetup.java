// Stand-in for the pickimage library's dialog settings (com.vansuita.pickimage is not served).
package com.vansuita.pickimage.bundle;

public class PickSetup {
    private String mTitle = "";
    private String mCameraButtonText = "Camera";
    private String mGalleryButtonText = "Gallery";
    private String mCancelText = "Cancel";
    private int mMaxSize = 0;

    public PickSetup setTitle(String title) {
        mTitle = title;
        return this;
    }

    public PickSetup setCameraButtonText(String text) {
        mCameraButtonText = text;
        return this;
    }

    public PickSetup setGalleryButtonText(String text) {
        mGalleryButtonText = text;
        return this;
    }

    public PickSetup setCancelText(String text) {
        mCancelText = text;
        return this;
    }

    /** The picked image is scaled down so that its longer side is at most maxSize (0: as is). */
    public PickSetup setMaxSize(int maxSize) {
        mMaxSize = maxSize;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCameraButtonText() {
        return mCameraButtonText;
    }

    public String getGalleryButtonText() {
        return mGalleryButtonText;
    }

    public String getCancelText() {
        return mCancelText;
    }

    public int getMaxSize() {
        return mMaxSize;
    }
}

/*
 * A Parcelable holder for a layout resource id and the ids of views inside that layout. The
 * WebView id is set in the constructor, while the progress view and cancel button ids stay -1
 * unless set. The four ints are written and read in one fixed order, so any new field must sit at
 * the same position in writeToParcel and in the Parcel constructor.
 */
package com.solvoria.android.sdk.common.dialog;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomWebDialog implements Parcelable {

    private final int layoutResId;
    private final int webViewId;
    /**
     * -1 is the same "unset" value that WebDialog.Builder uses, and WebDialog applies only ids
     * above 0.
     */
    private int progressLayoutId = -1;
    private int cancelButtonId = -1;

    public CustomWebDialog(int layoutResId, int webViewId) {
        this.layoutResId = layoutResId;
        this.webViewId = webViewId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.layoutResId);
        dest.writeInt(this.webViewId);
        dest.writeInt(this.progressLayoutId);
        dest.writeInt(this.cancelButtonId);
    }

    public static final Parcelable.Creator<CustomWebDialog> CREATOR = new Parcelable.Creator<CustomWebDialog>() {
        public CustomWebDialog createFromParcel(Parcel source) {
            return new CustomWebDialog(source);
        }

        public CustomWebDialog[] newArray(int size) {
            return new CustomWebDialog[size];
        }
    };

    /**
     * Package-private, so other code gets instances from a Parcel through CREATOR.
     */
    CustomWebDialog(Parcel in) {
        this.layoutResId = in.readInt();
        this.webViewId = in.readInt();
        this.progressLayoutId = in.readInt();
        this.cancelButtonId = in.readInt();
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int getWebViewId() {
        return webViewId;
    }

    public int getProgressLayoutId() {
        return progressLayoutId;
    }

    public void setProgressLayoutId(int progressLayoutId) {
        this.progressLayoutId = progressLayoutId;
    }

    public int getCancelButtonId() {
        return cancelButtonId;
    }

    public void setCancelButtonId(int cancelButtonId) {
        this.cancelButtonId = cancelButtonId;
    }
}

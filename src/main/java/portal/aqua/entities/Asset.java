package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file kept by the server (proof image or PDF, receipt, photo claim, booklet). blob is the
 * base64 content; it is only sent on upload and the server leaves it out of lists.
 */
public class Asset implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("mimeType")
    private String mimeType;

    @SerializedName("blob")
    private String blob;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setBlob(String blob) {
        this.blob = blob;
    }
}

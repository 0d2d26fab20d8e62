/*
 * A serializable holder of four text fields, each with a plain getter and setter.
 */
package cn.zaldanix.hd.model;

import java.io.Serializable;

public class App implements Serializable {

    /**
     * Empty-string defaults keep every getter non-null until a setter is passed null.
     */
    private String imgUrl = "";
    private String name = "";
    private String summary = "";
    private String download = "";

    public final String getImgUrl() {
        return imgUrl;
    }

    public final void setImgUrl(final String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(final String summary) {
        this.summary = summary;
    }

    public final String getDownload() {
        return download;
    }

    public final void setDownload(final String download) {
        this.download = download;
    }
}

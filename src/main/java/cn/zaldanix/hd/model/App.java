package cn.zaldanix.hd.model;

import java.io.Serializable;

/**
 * Serializable holder for an app listing. Every field starts as an empty string and is only null
 * after a setter stores null.
 */
public class App implements Serializable {

    private String name = "";
    private String iconUrl = "";
    private String downloadUrl = "";
    private String description = "";

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(final String description) {
        this.description = description;
    }
}

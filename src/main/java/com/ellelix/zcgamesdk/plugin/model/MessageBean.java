/*
 * Holds one message's title, URL, add time, numeric type and read flag, with plain accessors and
 * no logic.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class MessageBean {
    private String addtime;
    /**
     * An int flag rather than a boolean; it reads 0 until set, so a bean never given it looks the
     * same as one whose flag is 0.
     */
    private int is_read;
    private String title;
    private int type;
    private String url;

    public String getAddtime() {
        return addtime;
    }

    public int getIs_read() {
        return is_read;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Plain data holder for an activity entry: string fields for id, title, type, URL, game ids and
 * times, plus a nested ActiveInfo. Getters return the stored reference and setters replace it
 * without checks.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class ActiveBean {
    /**
     * String fields start as empty strings, so a new bean returns "" rather than null from their
     * getters unless a setter stores null.
     */
    private String addtime="";
    private String game_ids="";
    private String id="";
    private String start_time="";
    private String title="";
    /**
     * Has no initializer, so unlike the string fields it is null until setType_info is called;
     * check getType_info() before dereferencing it.
     */
    private ActiveInfo type_info;

    private String type="";
    private String url="";

    public String getAddtime() {
        return addtime;
    }

    public String getGame_ids() {
        return game_ids;
    }

    public String getId() {
        return id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public ActiveInfo getType_info() {
        return type_info;
    }

    public String getUrl() {
        return url;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setGame_ids(String game_ids) {
        this.game_ids = game_ids;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType_info(ActiveInfo type_info) {
        this.type_info = type_info;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

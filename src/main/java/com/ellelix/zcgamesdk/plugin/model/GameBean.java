/*
 * Describes one game: id, icon, name and type strings, a numeric game type, a title, lists of
 * categories and tags, and a ServerBean for today's server. Getters return the stored objects
 * themselves, so changing a returned list changes this bean.
 */
package com.ellelix.zcgamesdk.plugin.model;

import java.util.ArrayList;
import java.util.List;

public class GameBean {
    private String id;
    private String icon;
    private String name;
    private String type;
    /**
     * Stored as an int and kept apart from the string type field; it reads 0 until set.
     */
    private int game_type;
    private String title;
    /**
     * Both lists start empty rather than null, so callers can iterate getCates() and getTags()
     * without a null check unless a setter stores null.
     */
    private List<CategoryBean> cates=new ArrayList<>();
    private List<String> tags=new ArrayList<>();
    /**
     * No initializer, so getToday_server() returns null until set.
     */
    private ServerBean today_server;

    public List<CategoryBean> getCates() {
        return cates;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public ServerBean getToday_server() {
        return today_server;
    }

    public String getType() {
        return type;
    }

    public void setCates(List<CategoryBean> cates) {
        this.cates = cates;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToday_server(ServerBean today_server) {
        this.today_server = today_server;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getGame_type() {
        return game_type;
    }

    public void setGame_type(int game_type) {
        this.game_type = game_type;
    }
}

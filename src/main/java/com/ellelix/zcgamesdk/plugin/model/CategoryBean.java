package com.ellelix.zcgamesdk.plugin.model;

/** A category of a recommended game (GameBean.cates). */
public class CategoryBean {
}

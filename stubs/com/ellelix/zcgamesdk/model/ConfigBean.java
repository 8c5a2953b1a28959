package com.ellelix.zcgamesdk.model;

/**
 * Stand-in for the host game app's ConfigBean: the SDK configuration of {@code auth/config},
 * which the host stores with {@link #setInstance(ConfigBean)} after fetching it.
 */
public class ConfigBean {

    private static ConfigBean instance = new ConfigBean();

    private String agreement_url;
    private String download_url;
    private int verify_realname_model;
    private String service_tel;
    private String service_wechat;
    private String service_qq;
    private GameBean game = new GameBean();

    public static ConfigBean getInstance() {
        return instance;
    }

    /** Stores the fetched configuration; null puts back an empty one. */
    public static void setInstance(ConfigBean config) {
        instance = config != null ? config : new ConfigBean();
    }

    public String getAgreement_url() {
        return agreement_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getVerify_realname_model() {
        return verify_realname_model;
    }

    public String getService_tel() {
        return service_tel;
    }

    public String getService_wechat() {
        return service_wechat;
    }

    public String getService_qq() {
        return service_qq;
    }

    public GameBean getGame() {
        return game;
    }
}

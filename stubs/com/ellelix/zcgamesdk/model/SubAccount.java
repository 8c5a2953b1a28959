package com.ellelix.zcgamesdk.model;

/**
 * Stand-in for the host game app's SubAccount: one sub-account of the user (a Gson model), and
 * the singleton holding the one currently playing.
 */
public class SubAccount {

    private static final SubAccount INSTANCE = new SubAccount();

    private String id;
    private String name;
    private String birthday;
    private boolean authenticated;

    /** The current sub-account. */
    public static SubAccount getInstance() {
        return INSTANCE;
    }

    /** Copies the given sub-account into the current one ({@link #getInstance()}); null does nothing. */
    public void setSubAccount(SubAccount account) {
        if (account == null || account == INSTANCE) {
            return;
        }
        INSTANCE.id = account.id;
        INSTANCE.name = account.name;
        INSTANCE.birthday = account.birthday;
        INSTANCE.authenticated = account.authenticated;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The birthday (yyyyMMdd) the plug-in sets before the login event, for the game to read. */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}

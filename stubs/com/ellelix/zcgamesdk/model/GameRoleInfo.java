package com.ellelix.zcgamesdk.model;

/** Stand-in for the host game app's GameRoleInfo: the role the game reports as playing. */
public class GameRoleInfo {

    private static final GameRoleInfo INSTANCE = new GameRoleInfo();

    private String role_id;
    private String game_name;
    private String zone;
    private String role;

    public static GameRoleInfo getInstance() {
        return INSTANCE;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}

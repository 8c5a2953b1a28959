package com.ellelix.zcgamesdk.model;

/**
 * Stand-in for the host game app's GameBean: the current game's terms. {@code discount} 85 means
 * 8.5 折 (0 = none).
 */
public class GameBean {

    private String id;
    private double discount;
    private int rebate_type;

    public String getId() {
        return id;
    }

    public double getDiscount() {
        return discount;
    }

    public int getRebate_type() {
        return rebate_type;
    }
}

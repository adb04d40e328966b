package com.beldetro.single.net.entity;

/**
 * An express company offered when joining as a courier.
 */
public class ExpressCompanyInfo {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

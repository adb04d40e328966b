package com.beldetro.single.ui.kyclass;

/**
 * One row of the side menu: icon drawable id and name.
 */
public class SlidingMenuDate {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

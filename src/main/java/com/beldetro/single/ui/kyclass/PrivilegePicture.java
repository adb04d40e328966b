/*
 * Plain holder of a privilege's drawable resource id and title, both read by
 * MyPrivilegeGridViewAdapter to fill one grid cell.
 */
package com.beldetro.single.ui.kyclass;

/**
 * One VIP privilege: picture drawable id and title.
 */
public class PrivilegePicture {

    private int drawable;
    private String title;

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

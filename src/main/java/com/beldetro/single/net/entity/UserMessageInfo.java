/*
 * Message to the user that is read after parsing and never changed here. It is Serializable, so it
 * can be put whole into an Intent or Bundle.
 */
package com.beldetro.single.net.entity;

import java.io.Serializable;

/**
 * A message to the user; isread 0 = unread.
 */
public class UserMessageInfo implements Serializable {

    private long id;
    /**
     * The type is a free string, unlike the int status and type fields of the order entities.
     */
    private String type;
    private String title;
    private String body;
    private long createDate;
    private int isread;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getIsread() {
        return isread;
    }
}

/*
 * Courier application form that is filled through setters and sent as JSON. isEmpty checks the
 * three text fields the form needs before it can go out.
 */
package com.beldetro.single.net.entity;

import android.text.TextUtils;

/**
 * Application to join as a courier, sent as JSON by submitPartnershipInfo.
 */
public class PartnershipInfo {

    /**
     * joinType and companyId stay 0 when their setters are never called.
     */
    private int joinType;
    private String name;
    private String tel;
    private String comment;
    private String area;
    private int companyId;
    private String photos;      //身份证照片地址, 逗号分隔

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    /**
     * 姓名、电话、地区任一为空
     */
    public boolean isEmpty() {
        // TextUtils.isEmpty treats both null and "" as empty. A value of only spaces, such as " ",
        // is not empty and passes.
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(area);
    }
}

package com.beldetro.single.net.msg;

/**
 * Asks the server for an SMS code; type 1 = login, 2 = register, 3 = reset password.
 */
public class SmsVerificationRequest {

    private String tel;
    private int type;

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(int type) {
        this.type = type;
    }
}

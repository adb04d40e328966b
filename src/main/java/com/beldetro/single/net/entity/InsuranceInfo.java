package com.beldetro.single.net.entity;

/**
 * Insured value of the goods and the insurance fee for it.
 */
public class InsuranceInfo {

    private float insurance;    //保价金额
    private float insuranceFee; //保价费

    public void setInsurance(float insurance) {
        this.insurance = insurance;
    }

    public void setInsuranceFee(float insuranceFee) {
        this.insuranceFee = insuranceFee;
    }
}

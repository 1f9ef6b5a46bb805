/*
 * A plain holder pairing a customerPK and a date string with a question q and its answer a, all
 * set and read through getters and setters without checks.
 */
package com.jalvano.model;

/**
 * Daily question value object
 */

public class DailyQuestionVO {
    private String customerPK;
    private String date;
    private String q;
    private String a;

    public String getCustomerPK() {
        return customerPK;
    }

    public void setCustomerPK(String given) {
        this.customerPK = given;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String given) {
        this.date = given;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String given) {
        this.q = given;
    }

    public String getA() {
        return a;
    }

    public void setA(String given) {
        this.a = given;
    }

    /**
     * Override toString method
     */
    @Override
    public String toString() {
        // Shows only q and a, leaving out customerPK and date; a null field prints as "null".
        return "Q : " + q + " , A : " + a;
    }

}

/*
 * Holds one painter's identity and claim counts as nine strings. The constructor takes them in a
 * different order from the field declarations, which matters because every argument has the same
 * type.
 */
package com.sylavik.contractorsclub.models;

public class PainterData {
    /**
     * isLoggedIn and the three claim counts are strings, so their values must be compared or
     * parsed by the caller; nothing here checks that the approved and pending counts add up to the
     * total.
     */
    private String painterId, painterName, isLoggedIn, painterCategory, painterTotalClaim, painterApprovedClaim, painterPendingCLaim, painterUserId, mobile;

    /**
     * Argument order is painterId, painterName, painterUserId, mobile, isLoggedIn,
     * painterCategory, then the total, approved and pending claim counts. painterUserId and mobile
     * come third and fourth even though they are assigned last, and since all are Strings, a
     * misplaced argument compiles and lands in the wrong field.
     */
    public PainterData(String painterId, String painterName, String painterUserId, String mobile, String isLoggedIn, String painterCategory, String painterTotalClaim, String painterApprovedClaim, String painterPendingCLaim) {
        this.painterId = painterId;
        this.painterName = painterName;
        this.isLoggedIn = isLoggedIn;
        this.painterCategory = painterCategory;

        this.painterTotalClaim = painterTotalClaim;
        this.painterApprovedClaim = painterApprovedClaim;
        this.painterPendingCLaim = painterPendingCLaim;
        this.painterUserId = painterUserId;
        this.mobile = mobile;
    }

    public String getPainterId() {
        return painterId;
    }

    public void setPainterId(String painterId) {
        this.painterId = painterId;
    }

    public String getPainterName() {
        return painterName;
    }

    public void setPainterName(String painterName) {
        this.painterName = painterName;
    }

    public String getIsLoggedIn() {
        return isLoggedIn;
    }

    public void setIsLoggedIn(String isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public String getPainterCategory() {
        return painterCategory;
    }

    public void setPainterCategory(String painterCategory) {
        this.painterCategory = painterCategory;
    }


    public String getPainterTotalClaim() {
        return painterTotalClaim;
    }

    public void setPainterTotalClaim(String painterTotalClaim) {
        this.painterTotalClaim = painterTotalClaim;
    }

    public String getPainterApprovedClaim() {
        return painterApprovedClaim;
    }

    public void setPainterApprovedClaim(String painterApprovedClaim) {
        this.painterApprovedClaim = painterApprovedClaim;
    }

    /**
     * The accessor names keep the capital L in painterPendingCLaim, so any reflection-based or
     * text lookup of this property must use that exact spelling.
     */
    public String getPainterPendingCLaim() {
        return painterPendingCLaim;
    }

    public void setPainterPendingCLaim(String painterPendingCLaim) {
        this.painterPendingCLaim = painterPendingCLaim;
    }

    public String getPainterUserId() {
        return painterUserId;
    }

    public void setPainterUserId(String painterUserId) {
        this.painterUserId = painterUserId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

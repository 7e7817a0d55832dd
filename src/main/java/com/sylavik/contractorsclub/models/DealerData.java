/*
 * Carries one dealer's summary as nine strings: identifiers, mobile, a login flag, and claim and
 * painter counts. These are exposed through getters and setters with no conversion or checks.
 */
package com.sylavik.contractorsclub.models;

public class DealerData {

    /**
     * Counts and the login flag are kept as text, so a comparison such as pendingClaim against
     * zero needs parsing by the caller.
     */
    private String dealerId,dealerName,dealerUserId,painterCount,totalClaim, approvedClaim,pendingClaim,isLoggedIn,mobile;

    /**
     * Parameter order puts mobile fourth and isLoggedIn fifth, ahead of the counts, which does not
     * match the field declaration. Positional callers must follow this signature.
     */
    public DealerData(String dealerId, String dealerName, String dealerUserId, String mobile, String isLoggedIn, String painterCount, String totalClaim, String approvedClaim, String pendingClaim) {
        this.dealerId = dealerId;
        this.dealerName = dealerName;
        this.dealerUserId = dealerUserId;
        this.isLoggedIn = isLoggedIn;
        this.painterCount = painterCount;
        this.totalClaim = totalClaim;
        this.approvedClaim = approvedClaim;
        this.pendingClaim = pendingClaim;
        this.mobile = mobile;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getDealerUserId() {
        return dealerUserId;
    }

    public void setDealerUserId(String dealerUserId) {
        this.dealerUserId = dealerUserId;
    }

    /**
     * Returns the flag string as supplied; this class attaches no meaning to its values.
     */
    public String getIsLoggedIn() {
        return isLoggedIn;
    }

    public void setIsLoggedIn(String isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public String getPainterCount() {
        return painterCount;
    }

    public void setPainterCount(String painterCount) {
        this.painterCount = painterCount;
    }

    public String getTotalClaim() {
        return totalClaim;
    }

    public void setTotalClaim(String totalClaim) {
        this.totalClaim = totalClaim;
    }

    public String getApprovedClaim() {
        return approvedClaim;
    }

    public void setApprovedClaim(String approvedClaim) {
        this.approvedClaim = approvedClaim;
    }

    /**
     * Kept independent of totalClaim and approvedClaim; the three are never checked against each
     * other here.
     */
    public String getPendingClaim() {
        return pendingClaim;
    }

    public void setPendingClaim(String pendingClaim) {
        this.pendingClaim = pendingClaim;
    }

    public String getMobile(){
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

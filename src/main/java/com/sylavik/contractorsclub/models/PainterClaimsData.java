/*
 * Holds one claim row as nine strings. The two approval fields are plain text, so callers must
 * compare them as strings rather than as booleans.
 */
package com.sylavik.contractorsclub.models;

public class PainterClaimsData {
    private String claimId, projectName, salesApproved, dealerApproved, painterName, dealerName, quantity, date, totalPoints;

    /**
     * Argument order differs from the order of the field declarations: dealerApproved is the third
     * argument and salesApproved the fourth. Because both are Strings, swapping them compiles
     * without complaint and silently exchanges the two approval states.
     */
    public PainterClaimsData(String claimId, String projectName, String dealerApproved, String salesApproved, String painterName, String dealerName, String quantity, String date, String totalPoints) {
        this.claimId = claimId;
        this.projectName = projectName;
        this.salesApproved = salesApproved;
        this.dealerApproved = dealerApproved;
        this.painterName = painterName;
        this.dealerName = dealerName;
        this.quantity = quantity;
        this.date = date;
        this.totalPoints = totalPoints;
    }

    public String getClaimId() {
        return claimId;
    }

    public void setClaimId(String claimId) {
        this.claimId = claimId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * The approval getters return the stored text exactly as passed in; there is no default or
     * normalisation.
     */
    public String getDealerApproved() {
        return dealerApproved;
    }

    public void setDealerApproved(String dealerApproved) {
        this.dealerApproved = dealerApproved;
    }

    public String getSalesApproved() {
        return salesApproved;
    }

    public void setSalesApproved(String salesApproved) {
        this.salesApproved = salesApproved;
    }

    public String getPainterName() {
        return painterName;
    }

    public void setPainterName(String painterName) {
        this.painterName = painterName;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }
}

/*
 * Holds one claim record as nine strings, including approval states, quantity, date and point
 * total, behind matching getters and setters. Nothing is parsed or validated, so numeric and
 * status values stay as text.
 */
package com.sylavik.contractorsclub.models;

public class ClaimsData {

    /**
     * Every field is a String, so callers must parse quantity and totalPoints themselves before
     * doing arithmetic.
     */
    private String claimId,painterName,salesApproved,dealerApproved,dealerName,quantity,date,projectName,totalPoints;

    /**
     * Argument order differs from the field declaration: dealerName comes third, then
     * dealerApproved before salesApproved. Positional calls must follow this signature, not the
     * field list.
     */
    public ClaimsData(String claimId, String painterName, String dealerName, String dealerApproved, String salesApproved, String quantity, String date, String projectName, String totalPoints) {
        this.claimId = claimId;
        this.painterName = painterName;
        this.salesApproved = salesApproved;
        this.dealerApproved = dealerApproved;
        this.dealerName = dealerName;
        this.quantity = quantity;
        this.date = date;
        this.projectName = projectName;
        this.totalPoints = totalPoints;
    }

    public String getClaimId() {
        return claimId;
    }

    public void setClaimId(String claimId) {
        this.claimId = claimId;
    }

    public String getPainterName() {
        return painterName;
    }

    public void setPainterName(String painterName) {
        this.painterName = painterName;
    }

    public String getDealerApproved() {
        return dealerApproved ;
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

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Returned exactly as supplied; no sum over quantity or claims is computed here.
     */
    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }
}

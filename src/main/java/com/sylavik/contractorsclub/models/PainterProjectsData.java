/*
 * Holds one project row with its claim counts as seven strings. Nothing checks or computes the
 * counts.
 */
package com.sylavik.contractorsclub.models;

public class PainterProjectsData {
    private String projectId, projectName, projectArea, totalClaim, approvedClaim, pendingClaim, address;

    /**
     * address is the fourth argument, before the three claim counts, even though it is the last
     * field declared. With every argument a String, passing the values in declaration order
     * compiles and stores the address into totalClaim.
     */
    public PainterProjectsData(String projectId, String projectName, String projectArea, String address, String totalClaim, String approvedClaim, String pendingClaim) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.projectArea = projectArea;
        this.totalClaim = totalClaim;
        this.approvedClaim = approvedClaim;
        this.pendingClaim = pendingClaim;
        this.address = address;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Total, approved and pending claims are returned as stored text; nothing here checks that
     * approved plus pending equals the total.
     */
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

    public String getPendingClaim() {
        return pendingClaim;
    }

    public void setPendingClaim(String pendingClaim) {
        this.pendingClaim = pendingClaim;
    }

    public String getProjectArea() {
        return projectArea;
    }

    public void setProjectArea(String projectArea) {
        this.projectArea = projectArea;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

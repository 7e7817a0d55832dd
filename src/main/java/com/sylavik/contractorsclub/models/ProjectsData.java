/*
 * Holds one project row with its painter name, address and claim counts as seven strings. Nothing
 * is parsed or derived from these values.
 */
package com.sylavik.contractorsclub.models;

public class ProjectsData {
    private String projectId, projectName, projectPainterName, totalClaim, approvedClaim, pendingClaim, projectAddress;

    /**
     * projectAddress is the fourth argument, before the claim counts, although it is the last
     * field declared. Because all arguments are Strings, a caller that passes them in declaration
     * order stores the address as totalClaim and shifts every count one place.
     */
    public ProjectsData(String projectId, String projectName, String projectPainterName, String projectAddress, String totalClaim, String approvedClaim, String pendingClaim) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.projectPainterName = projectPainterName;
        this.totalClaim = totalClaim;
        this.approvedClaim = approvedClaim;
        this.projectAddress = projectAddress;
        this.pendingClaim = pendingClaim;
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

    public String getProjectPainterName() {
        return projectPainterName;
    }

    public void setProjectPainterName(String projectPainterName) {
        this.projectPainterName = projectPainterName;
    }

    /**
     * The claim getters return the stored strings unchanged; any arithmetic on them needs parsing
     * by the caller, which must also handle null or non-numeric text.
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

    public String getProjectAddress() {
        return projectAddress;
    }

    public void setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
    }
}

/*
 * An immutable holder set only by its constructor, which takes the id, the code and then the name;
 * each getter returns its field as it was passed.
 */
package com.sylavik.contractorsclub.models;

/**
 * A sales executive as the lists show it: id, code and name, in the order the callers pass them.
 */
public class EmployeeData {

    private String employeeId;
    private String employeeCode;
    private String employeeName;

    /**
     * EmployeeListAdapter reads name and code through the getters, so a caller that passes them in
     * swapped order shows each in the other's row field.
     */
    public EmployeeData(String employeeId, String employeeCode, String employeeName) {
        this.employeeId = employeeId;
        this.employeeCode = employeeCode;
        this.employeeName = employeeName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }
}

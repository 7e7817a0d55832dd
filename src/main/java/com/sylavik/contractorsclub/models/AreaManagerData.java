/*
 * An immutable holder set only by its constructor. The constructor takes id, name and code in that
 * order, while EmployeeData takes the code before the name.
 */
package com.sylavik.contractorsclub.models;

/**
 * A zonal or area manager as the lists show it: id, name and code, in the order the callers pass
 * them.
 */
public class AreaManagerData {

    private String empId;
    private String empName;
    private String empCode;

    public AreaManagerData(String empId, String empName, String empCode) {
        this.empId = empId;
        this.empName = empName;
        this.empCode = empCode;
    }

    public String getEmpId() {
        return empId;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpCode() {
        return empCode;
    }
}

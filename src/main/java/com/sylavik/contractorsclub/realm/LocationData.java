/*
 * Realm model for one job's location record: the job and dealer identifiers, start, end and
 * current coordinates, travelled distance and transport mode. It matches the field_visit SQLite
 * columns, but coordinates and distance are typed as doubles here instead of text. Each field has
 * a plain getter and setter with no checks, and id is the Realm primary key. Implementing
 * Serializable lets an instance be put into an Intent or Bundle as one value.
 */
package com.sylavik.contractorsclub.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class LocationData extends RealmObject implements Serializable{
 
    /**
     * The caller must set the id, since nothing here generates it. An unset id is 0, so two
     * unsaved objects share that key, and Realm's copyToRealm fails on a duplicate primary key.
     */
    @PrimaryKey
    private  int id;
    /**
     * jobID is not a key, so several objects can carry the same job.
     */
    private  String jobID;
    /**
     * Unset coordinates stay at 0.0, which looks the same as a real reading of zero.
     */
    private  double startLatitude;
    private  double startLongitude;
    private  double endLatitude;
    private  double endLongitude;
    private  double currentLatitude;
    private double currentLongitude;
    /**
     * Stored as a double here, while the SQLite table keeps distance as text.
     */
    private double distance;
    private String transportMode;
    private String dealerCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public double getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public double getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(String transportMode) {
        this.transportMode = transportMode;
    }

    public String getJobID() {
        return jobID;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

}

/*
 * Declares a paired getter and setter for each of eleven fields of a stored location record: an
 * integer id; dealer code, transport mode and job ID as strings; and start, end and current
 * latitude and longitude plus distance as doubles. Realm reads and writes the record's fields
 * through these methods.
 */
package io.realm;

public interface LocationDataRealmProxyInterface {
    public int realmGet$id();
    public String realmGet$dealerCode();
    public String realmGet$transportMode();
    public double realmGet$startLatitude();
    public double realmGet$startLongitude();
    public double realmGet$endLatitude();
    public double realmGet$endLongitude();
    public double realmGet$currentLatitude();
    public double realmGet$currentLongitude();
    public double realmGet$distance();
    public String realmGet$jobID();
    public void realmSet$id(int value);
    public void realmSet$dealerCode(String value);
    public void realmSet$transportMode(String value);
    public void realmSet$startLatitude(double value);
    public void realmSet$startLongitude(double value);
    public void realmSet$endLatitude(double value);
    public void realmSet$endLongitude(double value);
    public void realmSet$currentLatitude(double value);
    public void realmSet$currentLongitude(double value);
    public void realmSet$distance(double value);
    public void realmSet$jobID(String value);
}

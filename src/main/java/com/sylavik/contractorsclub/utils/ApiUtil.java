/*
 * Builds every server endpoint URL the app calls by appending a script path, and for some a
 * partial query string, to one base URL. The base is read once from the contractorsclub.api.url
 * system property, with a fixed fallback, and each constant below is computed from it when the
 * class is initialized. Callers use the constants as they are, or append an identifier or further
 * parameters.
 */
package com.sylavik.contractorsclub.utils;

public class ApiUtil {

     /**
      * The property must be set before this class is first loaded, because the other fields copy
      * the value at that moment; reassigning BASE_URL later leaves every endpoint unchanged. An
      * override needs a trailing slash, as the paths are joined with no separator.
      */
     public static String BASE_URL= System.getProperty("contractorsclub.api.url", "https://api-server.example/api/");



    /**
     * These three share one script, as do several groups below (upcountry_visit.php,
     * location_detail.php, new_travel.php, location_summary.php, home_location.php), so the server
     * must tell those operations apart by request contents rather than by URL.
     */
    public static String BASE_GET_FIELD_LIST=BASE_URL+ "field_visit.php";
    public static String BASE_GET_FIELD_LIST_RECENT=BASE_URL+ "field_visit.php";
    public static String BASE_DAY_CLOSE=BASE_URL+ "field_visit.php";
    public static String BASE_GET_FIELD_LIST_SUMMARY= BASE_URL +"upcountry_visit.php";
    public static String BASE_GET_DEALER_CODE= BASE_URL +"dealer_location.php";
    public static String BASE_ADD_DEALER_LOC= BASE_URL +"location_detail.php";
    public static String BASE_UPCOUNTRY_URL= BASE_URL +"new_travel.php";
    public static String BASE_FOOD_EXPENSE_URL= BASE_URL +"location_detail.php";
    public static String BASE_LOCAL_CONVEYANCE_URL= BASE_URL +"upcountry_visit.php";
    public static String BASE_LODGING_URL= BASE_URL +"location_detail.php";
    public static String BASE_GET_CITY_LIST= BASE_URL +"upcountry_visit.php";
    public static String BASE_GET_TRAVEL_LIST= BASE_URL +"upcountry_visit.php";
    public static String BASE_FOOD_EXPENSE_LODGING= BASE_URL +"upcountry_visit.php";
    public static String BASE_FOOD_EXPENSE_LODGING_OWN= BASE_URL +"new_travel.php";
    public static String BASE_LOCATION_SUMMARY_API = BASE_URL + "location_summary.php";
     public static String BASE_GET_EXECUTIVE_API = BASE_URL + "location_summary.php";
    public static String BASE_SIGNUP=BASE_URL+"register.php";
    public static String BASE_LOGIN=BASE_URL+"login.php";
    /**
     * Constants ending in "=" expect the caller to append the value: for example, an employee id
     * of 42 gives painters/controller.php?type=1&employeeId=42 after the base. The type number
     * selects the query within the shared script.
     */
    public static String BASE_GET_PAINTER=BASE_URL+"painters/controller.php?type=1&employeeId=";
    public static String BASE_GET_DEALER=BASE_URL+"dealers/controller.php?type=1&employeeId=";
    public static String BASE_ADD_PROJECT=BASE_URL+"projects.php";
    public static String BASE_GET_PROJECTS=BASE_URL+"projects.php?type=1&employeeId=";
    public static String BASE_GET_CLAIMS_BY_SALES=BASE_URL+"claims.php?type=3&employeeId=";
    public static String BASE_GET_CLAIMS_BY_PROJECT=BASE_URL+"claims.php?type=1&projectId=";
    public static String BASE_GET_CLAIMS_BY_DEALER=BASE_URL+"claims.php?type=5&dealerId=";
    public static String BASE_GET_CLAIMS_BY_PAINTER=BASE_URL+"claims.php?type=4&painterId=";
    public static String BASE_GET_PROJECTS_BY_PAINTER=BASE_URL+"projects.php?type=2&painterId=";
    public static String BASE_COMPLETE_PROJECT=BASE_URL+"projects.php";
    public static String BASE_ADD_CLAIM=BASE_URL+"claims.php";
    public static String BASE_GET_DEALER_BY_PAINTER=BASE_URL+"dealers/controller.php?type=7&painterId=";
    /**
     * Ends with "&" rather than a parameter name, so the caller supplies whole key=value pairs
     * after it.
     */
    public static String BASE_GET_POINTS=BASE_URL+"productionMaster.php?type=2&";
    public static String BASE_GET_ITEM_BY_CLAIM=BASE_URL+"claims.php?type=2&claimId=";
    public static String BASE_GET_PAINTER_BY_DEALER=BASE_URL+"painters/controller.php?type=5&dealerId=";
    public static String BASE_RESET_PASSWORD=BASE_URL+"reset.php";
    public static String BASE_UPDATE_DEVICE=BASE_URL+"login.php";
    /**
     * The caller appends one manager id after the "[]=" suffix, which PHP reads as an array
     * parameter.
     */
    public static String BASE_GET_AREA_BY_ZONAL=BASE_URL+"painters/controller.php?type=6&zonalManagerIds[]=";
    public static String BASE_GET_ALL_ZONAL=BASE_URL+"painters/controller.php?type=9";
    public static String BASE_GET_EMPLOYEE_BY_AREA=BASE_URL+"painters/controller.php?type=7&areaManagerIds[]=";
    public static String BASE_GET_PROJECTS_BY_AREA=BASE_URL+"projects.php?type=5&areaManagerIds[]=";
    public static String BASE_GET_PAINTER_BY_AREA=BASE_URL+"painters/controller.php?type=10&areaManagerIds[]=";
    public static String BASE_GET_ITEM_LIST=BASE_URL+"claims.php?type=6";
    public static String BASE_GET_PACK_LIST=BASE_URL+"claims.php?type=7&itemId=";
    public static String BASE_GET_REWARDS=BASE_URL+"claims.php?type=8&painterId=";
    public static String BASE_GET_ITEMS_QR_CODE= BASE_URL +"productionMaster.php?type=1&qrCode=";
    public static String BASE_GET_GROUP= BASE_URL +"productionMaster.php?type=3";
    public static String BASE_GET_ITEM_BY_GROUP= BASE_URL +"productionMaster.php?type=4&itemGroupId=";


    public static String BASE_ADD_HOME_LOC= BASE_URL +"home_location.php";
    public static String BASE_ADD_OTHER_LOC= BASE_URL +"location_detail.php";
    public static String BASE_SELF_CLAIM_LIST= BASE_URL +"new_travel.php";
    public static String BASE_APPROVE_CLAIM_LIST= BASE_URL +"new_travel.php";
    public static String BASE_NEW_TRAVEL_LIST= BASE_URL +"new_travel.php";
    public static String BASE_NEW_TRAVEL_APPROVE= BASE_URL +"new_travel.php";
    public static String BASE_LOCATION_UPDATE = BASE_URL + "location_summary.php";
    public static String BASE_GET_HOME_LOCATION_UPDATE = BASE_URL + "home_location.php";



}

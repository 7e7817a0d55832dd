/*
 * Backend stand-in (stubs/server): field visits and locations. field_visit.php (the day's jobs,
 * adding a dealer or other place as a job, the start/destination lists, starting and ending a
 * trip, closing the day), the field_visit_summary part of upcountry_visit.php, home_location.php,
 * dealer_location.php, the dealer_details/other_details part of location_detail.php,
 * location_summary.php (nearby places, an executive's visits of a date, the executives one may
 * look at, live positions) and the directions route the app's DirectionFinder asks for
 * (great-circle distance, time from a speed per travel mode). The travel modes are seed
 * (stubs/server/data/fieldvisit.json); everything else is what the app sent.
 */
package com.sylavik.contractorsclub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.sylavik.contractorsclub.server.Store.blank;
import static com.sylavik.contractorsclub.server.Store.number;
import static com.sylavik.contractorsclub.server.Store.reply;
import static com.sylavik.contractorsclub.server.Store.text;

public final class FieldVisitScripts {

    static final String JOBS = "fieldJobs";
    static final String TRIPS = "fieldTrips";
    static final String DAY_CLOSES = "fieldDayCloses";
    static final String MODES = "fieldTravelModes";
    static final String DEALER_LOCATIONS = "dealerLocations";
    static final String OTHER_LOCATIONS = "otherLocations";
    static final String POSITIONS = "livePositions";

    /** The start of a trip from the user's registered home. */
    static final String HOME = "HOME";
    /** How far (km) from the destination a trip may end without forcing it. */
    static final double REACHED_KM = 0.5;
    /** How far (km) from the given point a place counts as near. */
    static final double NEAR_KM = 10;

    private FieldVisitScripts() {
    }

    /** field_visit.php */
    static final class FieldVisit implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            JsonObject user = store.caller(request);
            if (user == null) {
                return reply("0", "Unauthorized");
            }
            String status = String.valueOf(request.field("status"));
            switch (String.valueOf(request.field("controller"))) {
                case "field_visit_list":
                    return jobList(user, store);
                case "add_job":
                    if ("get_list".equals(status)) {
                        return codes(dealersOf(user, store), store);
                    } else if ("get_other_list".equals(status)) {
                        return codes(store.find(OTHER_LOCATIONS, o -> text(o, "userName").equals(text(user, "userName"))), store);
                    } else if ("add_new_job".equals(status)) {
                        return addJob(request, user, store);
                    }
                    break;
                case "field_visit_start":
                    if ("start_confirm".equals(status)) {
                        return startConfirm(user, store);
                    } else if ("start".equals(status)) {
                        return startTrip(request, user, store);
                    } else if ("end".equals(status) || "force_end".equals(status)) {
                        return endTrip(request, "force_end".equals(status), user, store);
                    }
                    break;
                case "field_day_close":
                    if ("dayClose".equals(status)) {
                        return dayClose(user, store);
                    }
                    break;
                default:
                    break;
            }
            return reply("0", "Unknown request");
        }
    }

    /** home_location.php: saving the home (home_location) and reading it back (user_home_location). */
    static final class HomeLocation implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            JsonObject user = store.caller(request);
            if (user == null) {
                return reply("0", "Unauthorized");
            }
            String controller = String.valueOf(request.field("controller"));
            if ("home_location".equals(controller)) {
                double[] point = latLong(request.field("lat_long"));
                if (point == null || blank(request.field("address")) || blank(request.field("pincode"))) {
                    return reply("0", "Location, address and pincode are required.");
                }
                user.addProperty("homeLatitude", String.valueOf(point[0]));
                user.addProperty("homeLongitude", String.valueOf(point[1]));
                user.addProperty("homeAddress", request.field("address"));
                user.addProperty("homePincode", request.field("pincode"));
                return reply("10", "Home location saved successfully.");
            } else if ("user_home_location".equals(controller)) {
                if (blank(text(user, "homeLatitude"))) {
                    return reply("11", "Home location is not set.");
                }
                JsonObject answer = reply("10", "Success");
                answer.addProperty("latitude", text(user, "homeLatitude"));
                answer.addProperty("longitude", text(user, "homeLongitude"));
                return answer;
            }
            return reply("0", "Unknown request");
        }
    }

    /** dealer_location.php: the "Name-Code" of the dealers the user may register locations for. */
    static final class DealerLocation implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            JsonObject user = store.caller(request);
            if (user == null) {
                return reply("0", "Unauthorized");
            }
            if ("user_dealer_location".equals(request.field("controller"))) {
                return codes(dealersOf(user, store), store);
            }
            return reply("0", "Unknown request");
        }
    }

    /** location_detail.php: dealer_details and other_details here; upcountryVisit is TravelScripts'. */
    static final class LocationDetail implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            String controller = String.valueOf(request.field("controller"));
            if ("upcountryVisit".equals(controller)) {
                return TravelScripts.locationDetail(request, store);
            }
            return locationDetail(request, store);
        }
    }

    /** location_summary.php */
    static final class LocationSummary implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            JsonObject user = store.caller(request);
            if (user == null) {
                return reply("0", "Unauthorized");
            }
            String controller = String.valueOf(request.field("controller"));
            if ("locationSummary".equals(controller) && "nearLocation".equals(request.field("summary_type"))) {
                return nearLocation(request, user, store);
            } else if ("locationSummary".equals(controller) && "dealerHistory".equals(request.field("summary_type"))) {
                return dealerHistory(request, store);
            } else if ("executive_list_summary".equals(controller)) {
                return executives(user, store);
            } else if ("executive_location_update".equals(controller)) {
                JsonObject position = new JsonObject();
                position.addProperty("userName", text(user, "userName"));
                position.addProperty("current_lat", request.field("current_lat"));
                position.addProperty("current_long", request.field("current_long"));
                position.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
                store.insert(POSITIONS, position);
                return reply("10", "Location updated.");
            }
            return reply("0", "Unknown request");
        }
    }

    /**
     * directions/json?origin=lat,lng&destination=lat,lng&mode=driving|transit:
     * one route, the great circle between the points, in the reply shape of a directions API.
     */
    static final class Directions implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            JsonObject answer = new JsonObject();
            JsonArray routes = new JsonArray();
            answer.add("routes", routes);
            // The Directions API also geocodes addresses and place names given as origin or
            // destination; this stub reads only "lat,lng" pairs, and anything else gets
            // INVALID_REQUEST with an empty routes array.
            double[] from = latLong(request.query("origin"));
            double[] to = latLong(request.query("destination"));
            if (from == null || to == null) {
                answer.addProperty("status", "INVALID_REQUEST");
                return answer;
            }
            // The Directions API measures the route along roads or transit lines; here the
            // distance is the straight great-circle km and the time is that distance at a fixed
            // speed, so 10 km by driving gives 10 / 40 * 3600 = 900 s, shown as "15 mins", and a
            // distance value of 10000 m.
            double km = km(from[0], from[1], to[0], to[1]);
            int seconds = (int) Math.round(km / speed(request.query("mode")) * 3600);
            // This leg carries no steps, and the route built below has no bounds, summary or
            // warnings, all of which Directions API replies include; the reply also has no
            // geocoded_waypoints.
            JsonObject leg = new JsonObject();
            leg.add("distance", textValue(String.format(Locale.ENGLISH, "%.1f km", km), (int) Math.round(km * 1000)));
            leg.add("duration", textValue(duration(seconds * 1000L), seconds));
            leg.addProperty("start_address", request.query("origin"));
            leg.addProperty("end_address", request.query("destination"));
            leg.add("start_location", point(from));
            leg.add("end_location", point(to));
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject polyline = new JsonObject();
            // The polyline holds just two points, origin and destination, where the Directions API
            // traces the whole route.
            polyline.addProperty("points", encode(from) + encode(new double[]{to[0] - from[0], to[1] - from[1]}));
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            route.add("overview_polyline", polyline);
            routes.add(route);
            answer.addProperty("status", "OK");
            return answer;
        }

        /** km/h by travel mode. */
        private static double speed(String mode) {
            // Every mode other than transit, walking and bicycling included, is timed at 40 km/h
            // here, whereas the Directions API times each mode on its own network.
            return "transit".equals(mode) ? 25 : 40;
        }

        private static JsonObject textValue(String text, int value) {
            JsonObject o = new JsonObject();
            o.addProperty("text", text);
            o.addProperty("value", value);
            return o;
        }

        private static JsonObject point(double[] p) {
            JsonObject o = new JsonObject();
            o.addProperty("lat", p[0]);
            o.addProperty("lng", p[1]);
            return o;
        }

        /** One polyline point (or delta): each coordinate in 1e-5 degrees, zig-zagged, in 5-bit chunks. */
        private static String encode(double[] p) {
            StringBuilder out = new StringBuilder();
            for (double degrees : p) {
                long v = Math.round(degrees * 1e5);
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            return out.toString();
        }
    }

    /**
     * upcountry_visit.php, controller field_visit_summary: the purpose, amount and approved km of
     * the trip just ended (a bill is needed for the modes paid by bill); answers the day's
     * finished trips and their totals. A trip made during an approved travel request is also filed
     * as a local conveyance claim of that request.
     */
    public static JsonElement fieldVisitSummary(Request request, Store store) {
        JsonObject user = store.caller(request);
        if (user == null) {
            return reply("0", "Unauthorized");
        }
        String jobId = request.field("job_id");
        JsonObject trip = store.first(TRIPS, t -> text(t, "job_id").equals(jobId) && "ended".equals(text(t, "status"))
                && text(t, "userName").equals(text(user, "userName")));
        if (trip == null) {
            return reply("12", "No finished trip to submit.");
        }
        String mode = String.valueOf(request.field("travel_mode"));
        boolean byBill = "Auto".equals(mode) || "Cab".equals(mode) || "Bus".equals(mode);
        if (byBill && (!hasAmount(request.field("amount")) || request.file("file") == null)) {
            return reply("12", "Please enter the amount and upload the bill.");
        }
        trip.addProperty("purpose_of_visit", request.field("purpose_of_visit"));
        trip.addProperty("travel_mode", mode);
        trip.addProperty("amount", hasAmount(request.field("amount")) ? request.field("amount") : "0");
        trip.addProperty("approved_km", request.field("approved_km"));
        trip.addProperty("bill", request.file("file") == null ? "" : store.keepFile(request.fileName("file"), request.file("file")));
        trip.addProperty("meetingStartTime", text(trip, "endTime"));
        trip.addProperty("meetingEndTime", time(System.currentTimeMillis()));
        trip.addProperty("status", "submitted");

        // The app shows a local conveyance claim under its travel request ("TRAID" + travelRequestId),
        // so the trip is filed as one only when it falls in an approved travel request of the user.
        JsonObject travel = store.first(TravelScripts.CLAIMS, c -> "newTravel".equals(text(c, "claim_type"))
                && TravelScripts.APPROVED.equals(text(c, "status")) && text(c, "userName").equalsIgnoreCase(text(user, "userName"))
                && coversToday(text(c, "from_date"), text(c, "to_date")));
        JsonObject claim = new JsonObject();
        claim.addProperty("claim_type", request.field("claim_type"));
        claim.addProperty("travelRequestId", text(travel, "id"));
        claim.addProperty("userName", text(user, "userName"));
        claim.addProperty("status", "pending");
        claim.addProperty("approved_by", "");
        claim.addProperty("updated_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        claim.addProperty("travel_from", text(trip, "from"));
        claim.addProperty("travel_to", text(trip, "to"));
        claim.addProperty("travel_mode", mode);
        claim.addProperty("amount", text(trip, "amount"));
        claim.addProperty("file", text(trip, "bill"));
        claim.addProperty("job_id", jobId);
        if (travel != null) {
            store.insert(TravelScripts.CLAIMS, claim);
        }

        JsonArray finished = new JsonArray();
        double distance = 0;
        double approved = 0;
        long millis = 0;
        for (JsonObject t : store.find(TRIPS, t -> text(t, "userName").equals(text(user, "userName"))
                && "submitted".equals(text(t, "status")) && today().equals(text(t, "date")))) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"job_id", "from", "to", "startTime", "endTime", "distanceTravelled",
                    "timeTaken", "purpose_of_visit", "amount", "meetingStartTime", "meetingEndTime"}) {
                row.addProperty(key, text(t, key));
            }
            finished.add(row);
            distance += number(text(t, "distanceTravelled"));
            approved += number(text(t, "approved_km"));
            millis += Long.parseLong(text(t, "endMillis")) - Long.parseLong(text(t, "startMillis"));
        }
        JsonObject totals = new JsonObject();
        totals.addProperty("totalDistance", String.valueOf(round(distance)));
        totals.addProperty("totalTime", duration(millis));
        totals.addProperty("totalApprovedDistance", String.valueOf(round(approved)));
        JsonObject answer = reply("10", "Summary submitted successfully.");
        answer.add("finishedTrips", finished);
        answer.add("totalDetails", totals);
        return answer;
    }

    /** location_detail.php, controllers dealer_details and other_details: a place with its photo. */
    public static JsonElement locationDetail(Request request, Store store) {
        JsonObject user = store.caller(request);
        if (user == null) {
            return reply("0", "Unauthorized");
        }
        String controller = String.valueOf(request.field("controller"));
        if (!"dealer_details".equals(controller) && !"other_details".equals(controller)) {
            return reply("0", "Unknown request");
        }
        double[] point = latLong(request.field("lat_long"));
        if (point == null || request.file("image") == null || blank(request.field("address"))
                || blank(request.field("pincode")) || blank(request.field("contact_number"))) {
            return reply("0", "Location, photo, address, pincode and contact number are required.");
        }
        JsonObject place = new JsonObject();
        for (String key : new String[]{"contact_number", "address", "pincode", "signage", "category", "name",
                "company", "email"}) {
            if (request.field(key) != null) {
                place.addProperty(key, request.field(key));
            }
        }
        place.addProperty("userName", text(user, "userName"));
        place.addProperty("latitude", String.valueOf(point[0]));
        place.addProperty("longitude", String.valueOf(point[1]));
        place.addProperty("image", store.keepFile(request.fileName("image"), request.file("image")));
        if ("dealer_details".equals(controller)) {
            JsonObject dealer = store.userByName(request.field("dealerCode"));
            if (dealer == null || !"2".equals(text(dealer, "type"))) {
                return reply("0", "No dealer with this code.");
            }
            store.table(DEALER_LOCATIONS).removeIf(d -> text(d, "dealerCode").equals(text(dealer, "userName")));
            place.addProperty("dealerCode", text(dealer, "userName"));
            place.addProperty("name", text(dealer, "name"));
            store.insert(DEALER_LOCATIONS, place);
            return reply("10", "Dealer location saved successfully.");
        }
        if (blank(request.field("category")) || blank(request.field("name")) || blank(request.field("company"))) {
            return reply("0", "Category, name and company are required.");
        }
        store.insert(OTHER_LOCATIONS, place);
        place.addProperty("code", "OTH" + text(place, "id"));
        return reply("10", "Location saved successfully.");
    }

    private static JsonElement jobList(JsonObject user, Store store) {
        JsonArray jobs = new JsonArray();
        for (JsonObject job : jobsOf(user, store)) {
            if ("pending".equals(text(job, "status")) || "started".equals(text(job, "status"))) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    private static JsonElement addJob(Request request, JsonObject user, Store store) {
        if (closed(user, store)) {
            return reply("0", "Your day is closed.");
        }
        String code = String.valueOf(request.field("dealerCode"));
        boolean dealer = "dealer".equals(request.field("dealer_type"));
        JsonObject place = dealer
                ? store.first(DEALER_LOCATIONS, d -> text(d, "dealerCode").equals(code))
                : store.first(OTHER_LOCATIONS, o -> text(o, "code").equals(code));
        if (place == null) {
            return reply("0", "The location of this place is not registered yet.");
        }
        for (JsonObject job : jobsOf(user, store)) {
            if (text(job, "dealerCode").equals(code) && "pending".equals(text(job, "status"))) {
                return reply("0", "This place is already in today's tasks.");
            }
        }
        JsonObject job = new JsonObject();
        job.addProperty("userName", text(user, "userName"));
        job.addProperty("dealer_name", text(place, dealer ? "name" : "company"));
        job.addProperty("dealerCode", code);
        job.addProperty("dealer_type", dealer ? "dealer" : "other");
        job.addProperty("field_date", today());
        job.addProperty("status", "pending");
        for (String key : new String[]{"latitude", "longitude", "address", "pincode", "contact_number"}) {
            job.addProperty(key, text(place, key));
        }
        store.insert(JOBS, job);
        job.addProperty("job_id", text(job, "id"));
        return reply("10", "Task added successfully.");
    }

    /** Starts: home (when registered) and the places reached today; destinations: the open jobs. */
    private static JsonElement startConfirm(JsonObject user, Store store) {
        JsonArray starts = new JsonArray();
        if (!blank(text(user, "homeLatitude"))) {
            JsonObject home = new JsonObject();
            home.addProperty("job_id", HOME);
            home.addProperty("dealer_name", "Home");
            home.addProperty("dealerCode", HOME);
            home.addProperty("field_date", today());
            home.addProperty("status", "home");
            home.addProperty("latitude", text(user, "homeLatitude"));
            home.addProperty("longitude", text(user, "homeLongitude"));
            home.addProperty("address", text(user, "homeAddress"));
            home.addProperty("pincode", text(user, "homePincode"));
            home.addProperty("contact_number", text(user, "mobile"));
            starts.add(home);
        }
        JsonArray ends = new JsonArray();
        for (JsonObject job : jobsOf(user, store)) {
            if ("completed".equals(text(job, "status"))) {
                starts.add(job);
            } else if ("pending".equals(text(job, "status")) || "started".equals(text(job, "status"))) {
                ends.add(job);
            }
        }
        JsonArray modes = new JsonArray();
        for (JsonObject mode : store.table(MODES)) {
            modes.add(text(mode, "mode"));
        }
        JsonObject answer = new JsonObject();
        answer.add("startLocation", starts);
        answer.add("endLocation", ends);
        answer.add("travelModes", modes);
        return answer;
    }

    private static JsonElement startTrip(Request request, JsonObject user, Store store) {
        if (closed(user, store)) {
            return reply("0", "Your day is closed.");
        }
        String jobId = String.valueOf(request.field("job_id"));
        String startId = String.valueOf(request.field("start_id"));
        JsonObject job = job(user, jobId, store);
        if (job == null || "completed".equals(text(job, "status"))) {
            return reply("0", "No such task.");
        }
        JsonObject from = HOME.equals(startId) ? null : job(user, startId, store);
        if (!HOME.equals(startId) && from == null) {
            return reply("0", "No such start.");
        }
        // A restarted trip replaces the one left running.
        store.table(TRIPS).removeIf(t -> text(t, "userName").equals(text(user, "userName")) && "started".equals(text(t, "status")));
        long now = System.currentTimeMillis();
        JsonObject trip = new JsonObject();
        trip.addProperty("userName", text(user, "userName"));
        trip.addProperty("job_id", jobId);
        trip.addProperty("start_id", startId);
        trip.addProperty("from", from == null ? "Home" : text(from, "dealer_name"));
        trip.addProperty("to", text(job, "dealer_name"));
        trip.addProperty("dist_estimate", request.field("dist_estimate"));
        trip.addProperty("date", today());
        trip.addProperty("startMillis", String.valueOf(now));
        trip.addProperty("startTime", time(now));
        trip.addProperty("status", "started");
        store.insert(TRIPS, trip);
        job.addProperty("status", "started");
        return reply("10", "Trip started.");
    }

    /** Ends the running trip of the job; one ended far from the destination must be forced. */
    private static JsonElement endTrip(Request request, boolean force, JsonObject user, Store store) {
        String jobId = String.valueOf(request.field("jobid"));
        JsonObject trip = store.first(TRIPS, t -> text(t, "job_id").equals(jobId) && "started".equals(text(t, "status"))
                && text(t, "userName").equals(text(user, "userName")));
        JsonObject job = job(user, jobId, store);
        if (trip == null || job == null) {
            return reply("1", "No trip is running for this task.");
        }
        double away = km(number(request.field("reached_lat")), number(request.field("reached_long")),
                number(text(job, "latitude")), number(text(job, "longitude")));
        if (!force && away > REACHED_KM) {
            return reply("11", String.format(Locale.ENGLISH, "You are %.1f km away from %s.", away, text(job, "dealer_name")));
        }
        long now = System.currentTimeMillis();
        long taken = now - Long.parseLong(text(trip, "startMillis"));
        trip.addProperty("endMillis", String.valueOf(now));
        trip.addProperty("endTime", time(now));
        trip.addProperty("timeTaken", duration(taken));
        trip.addProperty("distanceTravelled", request.field("dist_travelled"));
        trip.addProperty("reached_lat", request.field("reached_lat"));
        trip.addProperty("reached_long", request.field("reached_long"));
        trip.addProperty("forced", String.valueOf(force));
        trip.addProperty("status", "ended");
        job.addProperty("status", "completed");
        JsonObject answer = reply("10", "Trip ended.");
        answer.addProperty("timeTaken", duration(taken));
        return answer;
    }

    private static JsonElement dayClose(JsonObject user, Store store) {
        if (closed(user, store)) {
            return reply("0", "Your day is already closed.");
        }
        if (store.first(TRIPS, t -> text(t, "userName").equals(text(user, "userName")) && "started".equals(text(t, "status"))) != null) {
            return reply("0", "Please end the running trip first.");
        }
        for (JsonObject job : jobsOf(user, store)) {
            if ("pending".equals(text(job, "status"))) {
                job.addProperty("status", "closed");
            }
        }
        JsonObject close = new JsonObject();
        close.addProperty("userName", text(user, "userName"));
        close.addProperty("date", today());
        store.insert(DAY_CLOSES, close);
        return reply("10", "Your day closed successfully.");
    }

    /** The registered dealers and others, and the user's home, within NEAR_KM of the point, nearest first. */
    private static JsonElement nearLocation(Request request, JsonObject user, Store store) {
        double lat = number(request.field("latitude"));
        double lng = number(request.field("longitude"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject d : store.table(DEALER_LOCATIONS)) {
            near.add(marker(text(d, "name"), text(d, "latitude"), text(d, "longitude"), text(d, "signage")));
        }
        for (JsonObject o : store.table(OTHER_LOCATIONS)) {
            near.add(marker(text(o, "company"), text(o, "latitude"), text(o, "longitude"), "other"));
        }
        if (!blank(text(user, "homeLatitude"))) {
            near.add(marker("Home", text(user, "homeLatitude"), text(user, "homeLongitude"), "Home"));
        }
        near.removeIf(m -> km(lat, lng, number(text(m, "latitude")), number(text(m, "longitude"))) > NEAR_KM);
        near.sort((a, b) -> Double.compare(km(lat, lng, number(text(a, "latitude")), number(text(a, "longitude"))),
                km(lat, lng, number(text(b, "latitude")), number(text(b, "longitude")))));
        JsonArray answer = new JsonArray();
        near.forEach(answer::add);
        return answer;
    }

    /** The places the user visited on the date (dd/MM/yyyy) and the user's last reported position. */
    private static JsonElement dealerHistory(Request request, Store store) {
        String userName = String.valueOf(request.field("userName")).trim();
        String date = request.field("date");
        JsonArray visits = new JsonArray();
        for (JsonObject trip : store.find(TRIPS, t -> text(t, "userName").equalsIgnoreCase(userName)
                && text(t, "date").equals(date) && !text(t, "endTime").isEmpty())) {
            JsonObject job = store.first(JOBS, j -> text(j, "id").equals(text(trip, "job_id")));
            JsonObject dealer = store.first(DEALER_LOCATIONS, d -> text(d, "dealerCode").equals(text(job, "dealerCode")));
            JsonObject visit = marker(text(trip, "to"), text(job, "latitude"), text(job, "longitude"),
                    dealer == null ? "other" : text(dealer, "signage"));
            visit.addProperty("startTime", text(trip, "startTime"));
            visit.addProperty("endTime", text(trip, "endTime"));
            visits.add(visit);
        }
        JsonArray current = new JsonArray();
        List<JsonObject> positions = store.find(POSITIONS, p -> text(p, "userName").equalsIgnoreCase(userName));
        if (!positions.isEmpty()) {
            JsonObject last = positions.get(positions.size() - 1);
            JsonObject position = new JsonObject();
            position.addProperty("current_lat", text(last, "current_lat"));
            position.addProperty("current_long", text(last, "current_long"));
            current.add(position);
        }
        JsonObject answer = new JsonObject();
        answer.add("field_visit", visits);
        answer.add("currentLocation", current);
        return answer;
    }

    /** "Name-Code" of the user and of the employees below the user (everyone's for the admin). */
    private static JsonElement executives(JsonObject user, Store store) {
        JsonArray answer = new JsonArray();
        for (JsonObject u : store.table("users")) {
            String type = text(u, "type");
            if (("1".equals(type) || "4".equals(type) || "5".equals(type)) && below(user, u, store)) {
                answer.add(text(u, "name") + "-" + text(u, "userName"));
            }
        }
        return answer;
    }

    /** Whether the employee is the user or works under the user (the admin is above everyone). */
    private static boolean below(JsonObject user, JsonObject employee, Store store) {
        if (TravelScripts.ADMIN.equals(text(user, "type"))) {
            return true;
        }
        for (JsonObject e = employee; e != null; ) {
            if (text(e, "id").equals(text(user, "id"))) {
                return true;
            }
            String up = !text(e, "areaManagerId").isEmpty() ? text(e, "areaManagerId") : text(e, "zonalManagerId");
            e = up.isEmpty() ? null : store.user(up);
        }
        return false;
    }

    /** The dealers registered by the user or by the employees below the user. */
    private static List<JsonObject> dealersOf(JsonObject user, Store store) {
        return store.find("users", u -> "2".equals(text(u, "type")) && store.user(text(u, "employeeId")) != null
                && below(user, store.user(text(u, "employeeId")), store));
    }

    /** "Name-Code" strings: dealers (name, user name) or other places (company, code). */
    private static JsonElement codes(List<JsonObject> rows, Store store) {
        JsonArray answer = new JsonArray();
        for (JsonObject row : rows) {
            answer.add(row.has("code") ? text(row, "company") + "-" + text(row, "code") : text(row, "name") + "-" + text(row, "userName"));
        }
        return answer;
    }

    private static List<JsonObject> jobsOf(JsonObject user, Store store) {
        return store.find(JOBS, j -> text(j, "userName").equals(text(user, "userName")) && today().equals(text(j, "field_date")));
    }

    private static JsonObject job(JsonObject user, String jobId, Store store) {
        return store.first(JOBS, j -> text(j, "id").equals(jobId) && text(j, "userName").equals(text(user, "userName")));
    }

    private static boolean closed(JsonObject user, Store store) {
        return store.first(DAY_CLOSES, c -> text(c, "userName").equals(text(user, "userName")) && today().equals(text(c, "date"))) != null;
    }

    private static JsonObject marker(String name, String lat, String lng, String signage) {
        JsonObject marker = new JsonObject();
        marker.addProperty("dealer_name", name);
        marker.addProperty("latitude", lat);
        marker.addProperty("longitude", lng);
        marker.addProperty("signage", signage);
        return marker;
    }

    /** "lat,long" or "lat , long" as two numbers, or null. */
    static double[] latLong(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** "25 mins", "1 hour 5 mins", "2 hours 1 min". */
    static String duration(long millis) {
        long minutes = Math.round(millis / 60000.0);
        long hours = minutes / 60;
        minutes %= 60;
        String m = minutes + (minutes == 1 ? " min" : " mins");
        return hours == 0 ? m : hours + (hours == 1 ? " hour " : " hours ") + m;
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
    }

    /** Whether today lies between the two dd/MM/yyyy dates (both included). */
    private static boolean coversToday(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            Date today = format.parse(today());
            return !format.parse(from).after(today) && !format.parse(to).before(today);
        } catch (ParseException e) {
            return false;
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }


    private static boolean hasAmount(String text) {
        return number(text) > 0;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

}

/*
 * Builds the request URL from the URL-encoded origin, destination and mode, downloads the reply on
 * an AsyncTask and parses it back on the main thread. The listener hears onDirectionFinderStart
 * before the download, then onDirectionFinderSuccess with one Route for each route in the reply.
 * Each Route is filled from the route's first leg, with its overview polyline decoded into points.
 */
package com.sylavik.contractorsclub.mapDirections;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions service for the route between two "lat,long" points in a travel mode
 * ("driving" or "transit") and hands the routes to the listener. The service's URL is the
 * contractorsclub.directions.url system property, by default the Google Directions API.
 */
public class DirectionFinder {
    private static final String DIRECTION_URL_API = System.getProperty("contractorsclub.directions.url",
            "https://maps.googleapis.com/maps/api/directions/json");
    private DirectionFinderListener listener;
    private String origin;
    private String destination;
    private String mode;

    public DirectionFinder(DirectionFinderListener listener, String origin, String destination, String mode)
            throws UnsupportedEncodingException {
        this.listener = listener;
        // Encoding turns "12.9,77.6" into "12.9%2C77.6", so commas and spaces survive in the
        // query, and a null argument throws here. UTF-8 is always supported, so the declared
        // exception cannot arise from these calls.
        this.origin = URLEncoder.encode(origin, "utf-8");
        this.destination = URLEncoder.encode(destination, "utf-8");
        this.mode = URLEncoder.encode(mode, "utf-8");
    }

    public void execute() {
        // Called on the caller's thread before the task starts; an AsyncTask has to be started
        // from the main thread.
        listener.onDirectionFinderStart();
        new DownloadRawData().execute(DIRECTION_URL_API + "?origin=" + origin + "&destination=" + destination
                + "&mode=" + mode);
    }

    private class DownloadRawData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            StringBuilder buffer = new StringBuilder();
            try (InputStream is = new URL(params[0]).openConnection().getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The line breaks are put back as "\n", and the JSON parsing does not depend
                    // on them.
                    buffer.append(line).append("\n");
                }
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException; the null reply then fails inside parseJSon.
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                parseJSon(res);
            } catch (JSONException | NullPointerException e) {
                // Both a null reply and a malformed one end up here: the trace is printed and
                // onDirectionFinderSuccess is not called.
                e.printStackTrace();
            }
        }
    }

    private void parseJSon(String data) throws JSONException {
        List<Route> routes = new ArrayList<>();
        // A missing key anywhere throws and drops the whole list. An empty routes array hands the
        // listener an empty list.
        JSONArray jsonRoutes = new JSONObject(data).getJSONArray("routes");
        for (int i = 0; i < jsonRoutes.length(); i++) {
            JSONObject jsonRoute = jsonRoutes.getJSONObject(i);
            // Only the first leg is read, so a route through waypoints reports just its first
            // leg's distance, duration and end points.
            JSONObject jsonLeg = jsonRoute.getJSONArray("legs").getJSONObject(0);
            JSONObject jsonDistance = jsonLeg.getJSONObject("distance");
            JSONObject jsonDuration = jsonLeg.getJSONObject("duration");
            JSONObject jsonStart = jsonLeg.getJSONObject("start_location");
            JSONObject jsonEnd = jsonLeg.getJSONObject("end_location");

            Route route = new Route();
            route.distance = new Distance(jsonDistance.getString("text"), jsonDistance.getInt("value"));
            route.duration = new Duration(jsonDuration.getString("text"), jsonDuration.getInt("value"));
            route.startAddress = jsonLeg.getString("start_address");
            route.endAddress = jsonLeg.getString("end_address");
            route.startLocation = new LatLng(jsonStart.getDouble("lat"), jsonStart.getDouble("lng"));
            route.endLocation = new LatLng(jsonEnd.getDouble("lat"), jsonEnd.getDouble("lng"));
            route.points = decodePolyLine(jsonRoute.getJSONObject("overview_polyline").getString("points"));
            routes.add(route);
        }
        listener.onDirectionFinderSuccess(routes);
    }

    /**
     * Decodes an encoded polyline (five-bit chunks of zig-zagged 1e-5 degree deltas).
     */
    private List<LatLng> decodePolyLine(String poly) {
        List<LatLng> decoded = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < poly.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    // Each character minus 63 is one chunk. Its low five bits are payload, and a
                    // value of 32 or more means another chunk follows.
                    b = poly.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit marks a negative number. For example, "A" gives 2, which is +1,
                // and "@" gives 1, which is -1, so "A@" makes one point at (0.00001, -0.00001).
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // The deltas add up in whole 1e-5 degree units, and each point is the running sum
            // divided by 100000.
            decoded.add(new LatLng(lat / 100000d, lng / 100000d));
        }
        return decoded;
    }
}

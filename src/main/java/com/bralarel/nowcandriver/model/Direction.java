/*
 * Turns a directions JSON response into drawable paths of coordinates. parse walks routes, then
 * legs, then steps; it hands each step's encoded polyline to decodePoly and flattens the decoded
 * points into one list of "lat"/"lng" string maps per leg. decodePoly keeps a running latitude and
 * longitude, so each point depends on every point before it in the same string.
 */
package com.bralarel.nowcandriver.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Direction {
    /**
     * The outer list gets one entry per leg across all routes, not one per route, so two routes
     * with two legs each give four paths. If any lookup or cast fails partway through, the paths
     * finished so far are returned and the rest are dropped.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {

        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;

        try {
            jRoutes = jObject.getJSONArray("routes");

            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");

                for (int j = 0; j < jLegs.length(); j++) {
                    // A fresh path per leg collects the points of all that leg's steps in order.
                    List<HashMap<String, String>> path = new ArrayList<>();
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline;
                        // Expects each step to hold a "polyline" object with a string "points";
                        // any other shape throws and ends parsing.
                        polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePoly(polyline);

                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<>();
                            // Coordinates are stored as decimal strings, so readers must parse
                            // them back to double.
                            hm.put("lat", Double.toString(list.get(l).latitude));
                            hm.put("lng", Double.toString(list.get(l).longitude));
                            path.add(hm);
                        }
                    }
                    routes.add(path);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return routes;
    }

    /**
     * Decodes the standard encoded-polyline format at five decimal places. Input that ends in the
     * middle of a value makes charAt throw past the end, and a null string throws too; parse
     * catches both in its general catch.
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();

        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, result = 0, shift = 0;
            do {
                // Each character minus 63 gives a 6-bit chunk: the low 5 bits are payload, added
                // least significant first, and bit 0x20 means another chunk follows. For example,
                // '?' (63) gives 0, which has no continuation bit, so the value is 0.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            }
            while (b >= 0x20);

            // Undoes the zigzag sign encoding: an odd result is negative, so 3 gives ~(1) = -2,
            // while an even result such as 4 gives 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            }
            while (b >= 0x20);

            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // The accumulated integers are scaled by 100000, so a running lat of 3850000 becomes
            // 38.5.
            LatLng p = new LatLng((((double) lat / 100000)),
                    (((double) lng / 100000)));
            poly.add(p);
        }
        return poly;
    }
}

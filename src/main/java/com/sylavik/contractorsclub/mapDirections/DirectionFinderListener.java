/*
 * Callbacks marking the start of a direction lookup and delivering its routes.
 */
package com.sylavik.contractorsclub.mapDirections;

import java.util.List;

public interface DirectionFinderListener {
    void onDirectionFinderStart();
    void onDirectionFinderSuccess(List<Route> route);
}

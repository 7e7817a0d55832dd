// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps.model;

/**
 * A marker drawn on a GoogleMap. It holds its own copy of the options it was added with.
 * getIcon() is the stand-in's window onto the image the renderer would draw.
 */
public final class Marker {
    /** The map side of a marker (removal and the single open info window). Implemented by GoogleMap. */
    public interface Host {
        void removeMarker(Marker marker);

        void setInfoWindowMarker(Marker marker, boolean shown);
    }

    private final String id;
    private final Host host;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
    }

    public void remove() {
        host.removeMarker(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The image drawn for this marker (default marker when none was given). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Opens this marker's info window; the map shows one at a time. */
    public void showInfoWindow() {
        host.setInfoWindowMarker(this, true);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + " snippet=" + snippet + " icon=" + icon + "}";
    }
}

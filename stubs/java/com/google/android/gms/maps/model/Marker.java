// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps.model;

/**
 * A marker drawn on a GoogleMap. It holds its own copy of the options it was added with.
 * getIcon() is the stand-in's window onto the image the renderer would draw.
 */
public final class Marker {
    private final String id;
    private final Runnable onRemove;
    /**
     * Position, title, snippet and icon are fixed when the marker is made, while Play services'
     * Marker can change them through setters this stub lacks.
     */
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** onRemove takes the marker off its map. */
    public Marker(String id, MarkerOptions options, Runnable onRemove) {
        this.id = id;
        this.onRemove = onRemove;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
    }

    public void remove() {
        onRemove.run();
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

    /** The stand-in draws no info window. */
    public void showInfoWindow() {
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + " snippet=" + snippet + " icon=" + icon + "}";
    }
}

// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

/** A circular region watched for transitions. Built with Geofence.Builder. */
public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    /** Milliseconds from registration until the fence is dropped, or NEVER_EXPIRE. */
    long getExpirationDuration();

    int getTransitionTypes();

    final class Builder {
        private String requestId;
        private boolean regionSet;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;
        private boolean expirationSet;
        private int transitionTypes = -1;

        public Builder() {
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            if (latitude < -90 || latitude > 90) {
                throw new IllegalArgumentException("invalid latitude: " + latitude);
            }
            if (longitude < -180 || longitude > 180) {
                throw new IllegalArgumentException("invalid longitude: " + longitude);
            }
            if (!(radius > 0)) {
                throw new IllegalArgumentException("invalid radius: " + radius);
            }
            this.regionSet = true;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis < 0 ? NEVER_EXPIRE : durationMillis;
            this.expirationSet = true;
            return this;
        }

        /**
         * The millis value is ignored; Play services takes it as a hint for how late an alert may
         * come.
         */
        public Builder setNotificationResponsiveness(int millis) {
            return this; // transitions are told as soon as they are seen
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (!regionSet) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (!expirationSet) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            if (transitionTypes <= 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            return new CircularGeofence(requestId, latitude, longitude, radius, expirationDuration,
                    transitionTypes);
        }
    }

    /** The built fence; Parcelable so a GeofencingRequest can travel in an Intent. */
    final class CircularGeofence implements Geofence, Parcelable {
        private final String requestId;
        private final double latitude;
        private final double longitude;
        private final float radius;
        private final long expirationDuration;
        private final int transitionTypes;

        CircularGeofence(String requestId, double latitude, double longitude, float radius,
                         long expirationDuration, int transitionTypes) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expirationDuration = expirationDuration;
            this.transitionTypes = transitionTypes;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public float getRadius() {
            return radius;
        }

        @Override
        public long getExpirationDuration() {
            return expirationDuration;
        }

        @Override
        public int getTransitionTypes() {
            return transitionTypes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(requestId);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeFloat(radius);
            dest.writeLong(expirationDuration);
            dest.writeInt(transitionTypes);
        }

        public static final Parcelable.Creator<CircularGeofence> CREATOR = new Parcelable.Creator<CircularGeofence>() {
            @Override
            public CircularGeofence createFromParcel(Parcel in) {
                return new CircularGeofence(in.readString(), in.readDouble(), in.readDouble(), in.readFloat(),
                        in.readLong(), in.readInt());
            }

            @Override
            public CircularGeofence[] newArray(int size) {
                return new CircularGeofence[size];
            }
        };

        @Override
        public String toString() {
            return "Geofence[" + requestId + " CIRCLE " + latitude + ", " + longitude + " " + radius
                    + "m transitions:" + transitionTypes + " expires:" + expirationDuration + "]";
        }
    }
}

// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Fences to add plus the initial trigger; Parcelable so it can travel in an Intent extra. */
public class GeofencingRequest implements Parcelable {
    public static final int INITIAL_TRIGGER_ENTER = 1;
    public static final int INITIAL_TRIGGER_EXIT = 2;
    /**
     * Play services declares the dwell trigger (4) as a public constant of GeofencingRequest, but
     * this stub makes it private, so app code cannot name it here, though setInitialTrigger's mask
     * still keeps that bit.
     */
    private static final int INITIAL_TRIGGER_DWELL = 4;

    private final List<Geofence> geofences;
    private final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = Collections.unmodifiableList(new ArrayList<>(geofences));
        this.initialTrigger = initialTrigger;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public int getInitialTrigger() {
        return initialTrigger;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(initialTrigger);
        dest.writeInt(geofences.size());
        for (Geofence fence : geofences) {
            ((Geofence.CircularGeofence) fence).writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<GeofencingRequest> CREATOR = new Parcelable.Creator<GeofencingRequest>() {
        @Override
        public GeofencingRequest createFromParcel(Parcel in) {
            int trigger = in.readInt();
            int n = in.readInt();
            List<Geofence> fences = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                fences.add(Geofence.CircularGeofence.CREATOR.createFromParcel(in));
            }
            return new GeofencingRequest(fences, trigger);
        }

        @Override
        public GeofencingRequest[] newArray(int size) {
            return new GeofencingRequest[size];
        }
    };

    @Override
    public String toString() {
        return "GeofencingRequest[geofences=" + geofences + ", initialTrigger=" + initialTrigger + "]";
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

        public Builder() {
        }

        public Builder addGeofence(Geofence geofence) {
            if (geofence == null) {
                throw new NullPointerException("geofence can't be null.");
            }
            if (!(geofence instanceof Geofence.CircularGeofence)) {
                throw new IllegalArgumentException("Geofence must be created using Geofence.Builder.");
            }
            geofences.add(geofence);
            return this;
        }

        public Builder addGeofences(List<Geofence> more) {
            if (more != null) {
                for (Geofence geofence : more) {
                    if (geofence != null) {
                        addGeofence(geofence);
                    }
                }
            }
            return this;
        }

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger & (INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_EXIT | INITIAL_TRIGGER_DWELL);
            return this;
        }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(geofences, initialTrigger);
        }
    }
}

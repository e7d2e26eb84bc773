package obnoro.com.embargos.model;

import com.google.gson.annotations.Expose;

/**
 * A shop's geofence, kept as JSON in the geofences prefs; id is the geofence's request id.
 */
public class NamedGeofence {

    @Expose
    public String id;

    @Expose
    public String shopId;

    @Expose
    public String name;

    @Expose
    public double latitude;

    @Expose
    public double longitude;

    @Expose
    public float radius;
}

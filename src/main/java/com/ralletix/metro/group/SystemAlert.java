package com.ralletix.metro.group;

/**
 * One alert raised from the game. GroupManager keeps the list, saves it with Gson and the web
 * panel serves it on /api/alerts; the fields are the JSON keys.
 */
public class SystemAlert {
    private String id;
    private String user;
    private String reason;
    private String dimension;
    private int x;
    private int y;
    private int z;
    private long timestamp;

    public SystemAlert(String id, String user, String reason, String dimension, int x, int y, int z, long timestamp) {
        this.id = id;
        this.user = user;
        this.reason = reason;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
    }

    public String getId() { return id; }
    public String getReason() { return reason; }
    public String getDimension() { return dimension; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}

// Stand-in for Bukkit's Location: a point in the one world of the stand-in server.
package org.bukkit;

public class Location {

    private final double x;
    private final double y;
    private final double z;

    /**
     * No world, yaw or pitch here, unlike Bukkit's.
     */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return x + ", " + y + ", " + z;
    }
}

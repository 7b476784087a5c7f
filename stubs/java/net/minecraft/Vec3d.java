package net.minecraft;

/** Stand-in for a 3D vector (velocity). */
public class Vec3d {
    public final double field_1352, field_1351, field_1350;

    public Vec3d(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }
}

package com.bellanex.analytics.model;

/**
 * The player's state at one moment, kept for the replay written on death. Gson writes the fields
 * as they are.
 */
public class PlayerStateSnapshot {
    private final long timestamp;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final double velocityX;
    private final double velocityY;
    private final double velocityZ;
    private final float health;

    public PlayerStateSnapshot(long timestamp, double x, double y, double z, float yaw, float pitch,
                               double velocityX, double velocityY, double velocityZ, float health) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
        this.health = health;
    }
}

package net.minecraft;

import java.util.UUID;

/** Stand-in for an entity: its type and UUID. */
public class class_1297 {
    private final EntityType type;
    private final UUID uuid = UUID.randomUUID();

    public class_1297(EntityType type) {
        this.type = type;
    }

    public EntityType method_5864() {
        return type;
    }

    public UUID method_5667() {
        return uuid;
    }
}

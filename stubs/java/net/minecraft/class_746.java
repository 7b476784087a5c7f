package net.minecraft;

/**
 * Stand-in for the local player (ClientPlayerEntity): position, look, velocity, health, level,
 * inventory and the damage source that last hurt it. method_5773 and method_6108 are the tick and
 * death tick that LocalPlayerMixin injects into.
 */
public class class_746 extends class_1297 {
    private final World world;
    private double x, y, z;
    public float yaw, pitch;
    public Vec3d velocity = new Vec3d(0, 0, 0);
    public float health = 20.0f;
    public int field_7520;
    public int field_6213;
    private final PlayerInventory inventory = new PlayerInventory();
    public class_1799 mainHand = class_1799.EMPTY;
    public class_1799 offHand = class_1799.EMPTY;
    public class_1282 recentDamageSource;

    public class_746(World world, double x, double y, double z) {
        super(EntityType.PLAYER);
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public Vec3d method_18798() { return velocity; }
    public float method_6032() { return health; }
    public World method_37908() { return world; }
    public BlockPos method_24515() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public PlayerInventory method_31548() { return inventory; }
    public class_1799 method_6047() { return mainHand; }
    public class_1799 method_6079() { return offHand; }
    public class_1282 method_6081() { return recentDamageSource; }

    /** One tick of the living player: it moves by its velocity. */
    public void method_5773() {
        x += velocity.field_1352;
        y += velocity.field_1351;
        z += velocity.field_1350;
    }

    /** One tick of the dead player: the death animation advances. */
    public void method_6108() {
        field_6213++;
    }
}

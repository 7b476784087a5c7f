package net.minecraft;

/** Stand-in for the client world: one dimension, one biome, weather, difficulty and time. */
public class World {
    private final RegistryKey<World> dimension;
    private final class_6880<Object> biome;
    public boolean thundering;
    public boolean raining;
    public Difficulty difficulty = Difficulty.NORMAL;
    public long timeOfDay;

    public World(Identifier dimension, Identifier biome) {
        this.dimension = new RegistryKey<>(dimension);
        this.biome = new class_6880<>(new Object(), new RegistryKey<>(biome));
    }

    public RegistryKey<World> method_27983() { return dimension; }
    /**
     * Ignores pos, giving one biome everywhere; Minecraft looks up the biome at pos.
     */
    public class_6880<Object> method_23753(BlockPos pos) { return biome; }
    public boolean method_8546() { return thundering; }
    public boolean method_8419() { return raining; }
    public Difficulty method_8407() { return difficulty; }
    public long method_8532() { return timeOfDay; }
}

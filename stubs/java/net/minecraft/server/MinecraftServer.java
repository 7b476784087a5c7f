package net.minecraft.server;

/** Stand-in for the game's server class, present only as the target of ExampleMixin. */
public class MinecraftServer {
    public void method_3735() {
    }
}

package net.minecraft;

/** Stand-in for the singleplayer server: only its save properties are reached. */
public record IntegratedServer(SaveProperties method_27728) {
}

package net.minecraft;

/** Stand-in for a world's save properties: the level name. */
public record SaveProperties(String method_150) {
}

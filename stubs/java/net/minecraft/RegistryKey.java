package net.minecraft;

/** Stand-in for a registry key: the id of a dimension or biome. */
public record RegistryKey<T>(Identifier method_29177) {
}

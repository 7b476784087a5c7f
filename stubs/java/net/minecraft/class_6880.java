package net.minecraft;

import java.util.Optional;

/** Stand-in for a registry entry: its value and, where it has one, its key. */
public record class_6880<T>(T comp_349, RegistryKey<T> key) {
    public Optional<RegistryKey<T>> method_40230() {
        return Optional.ofNullable(key);
    }
}

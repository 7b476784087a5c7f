package net.minecraft;

/** Stand-in for a namespaced id such as minecraft:zombie. */
public record Identifier(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

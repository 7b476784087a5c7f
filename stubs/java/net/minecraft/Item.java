package net.minecraft;

/** Stand-in for an item: its display name and durability; its id lives in class_7923.field_41178. */
public record Item(String name, int maxDamage) {
}

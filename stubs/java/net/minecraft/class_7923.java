package net.minecraft;

/** Stand-in for the built-in registries: entity types and items. */
public class class_7923 {
    public static final Registry<EntityType> field_41177 = new Registry<>();
    public static final Registry<Item> field_41178 = new Registry<>();
}

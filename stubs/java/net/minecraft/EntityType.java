package net.minecraft;

/** Stand-in for an entity type; its id lives in class_7923.field_41177. */
public class EntityType {
    public static final EntityType PLAYER = class_7923.field_41177.register(new Identifier("minecraft", "player"), new EntityType());
}

package net.minecraft;

/** Stand-in for a damage source: its damage type and the attacker, if any. */
public record class_1282(DamageType method_48792, class_1297 method_5529) {
}

package net.minecraft;

/** Stand-in for a damage type: its message id, such as "mob" or "fall". */
public record DamageType(String comp_1242) {
}

package net.minecraft;

/** Stand-in for an enchantment: its description (name). */
public record class_1887(class_2561 comp_2686) {
}

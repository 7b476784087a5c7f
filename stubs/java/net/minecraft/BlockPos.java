package net.minecraft;

/** Stand-in for a block position. */
public record BlockPos(int x, int y, int z) {
}

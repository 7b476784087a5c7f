package net.minecraft;

/** Stand-in for the game difficulty. */
public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public String method_15434() {
        return name().toLowerCase();
    }
}

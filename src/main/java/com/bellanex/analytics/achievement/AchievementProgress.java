/*
 * Immutable result of evaluating one achievement, built by AchievementManager.evaluateAll: the
 * definition, whether its threshold was met, and the already clamped progress text and percent,
 * fixed at construction.
 */
package com.bellanex.analytics.achievement;

public class AchievementProgress {
    private final AchievementDefinition definition;
    private final boolean unlocked;
    private final String progressString;
    private final float progressPercent;

    public AchievementProgress(AchievementDefinition definition, boolean unlocked, String progressString, float progressPercent) {
        this.definition = definition;
        this.unlocked = unlocked;
        this.progressString = progressString;
        this.progressPercent = progressPercent;
    }

    public AchievementDefinition getDefinition() { return definition; }
    public boolean isUnlocked() { return unlocked; }
    public String getProgressString() { return progressString; }
    public float getProgressPercent() { return progressPercent; }
}

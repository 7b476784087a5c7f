/*
 * Base type for one achievement. It holds a fixed id, name, description and AchievementCategory.
 * Subclasses turn the same AnalyticsEngine.WorldStats into three answers: whether the achievement
 * is unlocked, a progress label and a progress percentage. Only the name and description are
 * exposed here.
 */
package com.bellanex.analytics.achievement;

import com.bellanex.analytics.analytics.AnalyticsEngine;

/**
 * One achievement. Subclasses decide from the stats whether it is unlocked and how far along it
 * is.
 */
public abstract class AchievementDefinition {
    private final String id;
    private final String name;
    private final String description;
    private final AchievementCategory category;

    public AchievementDefinition(String id, String name, String description, AchievementCategory category) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
    }

    public abstract boolean evaluate(AnalyticsEngine.WorldStats stats);

    public abstract String getProgressString(AnalyticsEngine.WorldStats stats);

    public abstract float getProgressPercent(AnalyticsEngine.WorldStats stats);

    public String getName() { return name; }
    public String getDescription() { return description; }
}

package com.bellanex.analytics.achievement;

/**
 * The groups AchievementManager files its achievements under.
 */
public enum AchievementCategory {
    MILESTONES, HAZARD, GENERAL
}

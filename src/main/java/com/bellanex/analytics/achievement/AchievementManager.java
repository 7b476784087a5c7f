/*
 * Holds a fixed, in-memory catalogue of achievements, each an anonymous AchievementDefinition that
 * judges an AnalyticsEngine.WorldStats snapshot against a single threshold. The catalogue is
 * filled once in the static initializer and is only added to there. evaluateAll walks it in
 * registration order and wraps each definition's unlocked flag, progress text and progress percent
 * into an AchievementProgress. Progress text is clamped to the target and percent to 100, so
 * results past the goal read as complete rather than overshooting.
 */
package com.bellanex.analytics.achievement;

import com.bellanex.analytics.analytics.AnalyticsEngine;

import java.util.ArrayList;
import java.util.List;

public class AchievementManager {

    /**
     * Registration order here is the order of the list returned by evaluateAll.
     */
    private static final List<AchievementDefinition> achievements = new ArrayList<>();

    static {
        // Milestone
        achievements.add(new AchievementDefinition(
                "first_death",
                "First Steps",
                "Record your very first death.",
                AchievementCategory.MILESTONES
        ) {
            // Binary milestone: progress is either 0 or 100 percent, with no partial values.
            @Override
            public boolean evaluate(AnalyticsEngine.WorldStats stats) {
                return stats.totalDeaths >= 1;
            }

            @Override
            public String getProgressString(AnalyticsEngine.WorldStats stats) {
                return stats.totalDeaths >= 1 ? "1/1" : "0/1";
            }

            @Override
            public float getProgressPercent(AnalyticsEngine.WorldStats stats) {
                return stats.totalDeaths >= 1 ? 100f : 0f;
            }
        });

        achievements.add(new AchievementDefinition(
                "ten_deaths",
                "Frequent Flyer",
                "Record 10 deaths in your world.",
                AchievementCategory.MILESTONES
        ) {
            @Override
            public boolean evaluate(AnalyticsEngine.WorldStats stats) {
                return stats.totalDeaths >= 10;
            }

            @Override
            public String getProgressString(AnalyticsEngine.WorldStats stats) {
                // Text caps at the target: 7 deaths gives "7/10", and 25 deaths still gives
                // "10/10".
                return Math.min(10, stats.totalDeaths) + "/10";
            }

            @Override
            public float getProgressPercent(AnalyticsEngine.WorldStats stats) {
                // Float division keeps partial progress: 7 deaths gives 0.7 × 100 = 70 percent,
                // while 25 gives 250, clamped to 100.
                return Math.min(100f, (stats.totalDeaths / 10f) * 100f);
            }
        });

        achievements.add(new AchievementDefinition(
                "hundred_deaths",
                "Hardcore Lesson",
                "Record 100 deaths in your world.",
                AchievementCategory.MILESTONES
        ) {
            @Override
            public boolean evaluate(AnalyticsEngine.WorldStats stats) {
                return stats.totalDeaths >= 100;
            }

            @Override
            public String getProgressString(AnalyticsEngine.WorldStats stats) {
                return Math.min(100, stats.totalDeaths) + "/100";
            }

            @Override
            public float getProgressPercent(AnalyticsEngine.WorldStats stats) {
                // 45 deaths gives 45 percent, and 100 or more gives exactly 100.
                return Math.min(100f, (stats.totalDeaths / 100f) * 100f);
            }
        });

        // Hazard
        achievements.add(new AchievementDefinition(
                "master_of_falling",
                "Gravity's Victim",
                "Die 5 times from fall damage.",
                AchievementCategory.HAZARD
        ) {
            @Override
            public boolean evaluate(AnalyticsEngine.WorldStats stats) {
                // The key must equal the cause string stored on death records exactly, because
                // causeCounts is keyed by getCauseOfDeath values; a differently worded cause never
                // counts here.
                return stats.causeCounts.getOrDefault("Fall Damage", 0) >= 5;
            }

            @Override
            public String getProgressString(AnalyticsEngine.WorldStats stats) {
                int count = stats.causeCounts.getOrDefault("Fall Damage", 0);
                return Math.min(5, count) + "/5";
            }

            @Override
            public float getProgressPercent(AnalyticsEngine.WorldStats stats) {
                int count = stats.causeCounts.getOrDefault("Fall Damage", 0);
                // Example: 3 fall deaths gives 3 / 5 × 100 = 60 percent, with the text "3/5".
                return Math.min(100f, (count / 5f) * 100f);
            }
        });

        achievements.add(new AchievementDefinition(
                "lava_magnet",
                "Lava Magnet",
                "Die 5 times in lava.",
                AchievementCategory.HAZARD
        ) {
            @Override
            public boolean evaluate(AnalyticsEngine.WorldStats stats) {
                return stats.causeCounts.getOrDefault("Lava", 0) >= 5;
            }

            @Override
            public String getProgressString(AnalyticsEngine.WorldStats stats) {
                int count = stats.causeCounts.getOrDefault("Lava", 0);
                return Math.min(5, count) + "/5";
            }

            @Override
            public float getProgressPercent(AnalyticsEngine.WorldStats stats) {
                int count = stats.causeCounts.getOrDefault("Lava", 0);
                return Math.min(100f, (count / 5f) * 100f);
            }
        });

        achievements.add(new AchievementDefinition(
                "creeper_victim",
                "Aw Man...",
                "Die 3 times from Creeper explosions.",
                AchievementCategory.HAZARD
        ) {
            @Override
            public boolean evaluate(AnalyticsEngine.WorldStats stats) {
                // This has a lower target than the other hazards: three matching deaths unlock it.
                return stats.causeCounts.getOrDefault("Creeper Explosion", 0) >= 3;
            }

            @Override
            public String getProgressString(AnalyticsEngine.WorldStats stats) {
                int count = stats.causeCounts.getOrDefault("Creeper Explosion", 0);
                return Math.min(3, count) + "/3";
            }

            @Override
            public float getProgressPercent(AnalyticsEngine.WorldStats stats) {
                int count = stats.causeCounts.getOrDefault("Creeper Explosion", 0);
                return Math.min(100f, (count / 3f) * 100f);
            }
        });

        // Survival
        achievements.add(new AchievementDefinition(
                "survivor",
                "Immortality Tryout",
                "Survive for 1 hour straight.",
                AchievementCategory.GENERAL
        ) {
            @Override
            public boolean evaluate(AnalyticsEngine.WorldStats stats) {
                // Uses the longest streak. For a single world, AnalyticsEngine also raises that
                // value to the active session's current streak, so an ongoing life can unlock this
                // before it ends.
                return stats.longestSurvivalStreakSeconds >= 3600;
            }

            @Override
            public String getProgressString(AnalyticsEngine.WorldStats stats) {
                // Whole minutes by integer division: 3599 seconds shows "59/60 min" and is still
                // locked, while the percent below reads about 99.97.
                long mins = stats.longestSurvivalStreakSeconds / 60;
                return Math.min(60, mins) + "/60 min";
            }

            @Override
            public float getProgressPercent(AnalyticsEngine.WorldStats stats) {
                float mins = stats.longestSurvivalStreakSeconds / 60f;
                return Math.min(100f, (mins / 60f) * 100f);
            }
        });
    }

    /**
     * Builds a fresh list on each call. Every definition is checked against the same stats object,
     * and its unlocked flag, text and percent are computed independently rather than derived from
     * one another.
     */
    public static List<AchievementProgress> evaluateAll(AnalyticsEngine.WorldStats stats) {
        List<AchievementProgress> progressList = new ArrayList<>();
        for (AchievementDefinition def : achievements) {
            progressList.add(new AchievementProgress(def, def.evaluate(stats), def.getProgressString(stats), def.getProgressPercent(stats)));
        }
        return progressList;
    }
}

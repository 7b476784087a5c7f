/*
 * Builds a list of short English sentences describing a WorldStats summary, one per topic: average
 * lifespan, top cause, deadliest dimension, worst danger zone and record streak. Each topic adds a
 * sentence only when its data supports it. Null or zero-death stats get a fixed two-line greeting
 * instead.
 */
package com.bellanex.analytics.analytics;

import java.util.ArrayList;
import java.util.List;

public class StoryGenerator {

    public static List<String> generateStory(AnalyticsEngine.WorldStats stats) {
        List<String> story = new ArrayList<>();

        if (stats == null || stats.totalDeaths == 0) {
            story.add("Your story is just beginning. No deaths recorded yet!");
            story.add("Keep exploring and staying safe in your world.");
            return story;
        }

        // Paragraph 1: General lifespan
        long avgMinutes = stats.averagePlaytimeBeforeDeathSeconds / 60;
        if (avgMinutes < 1) {
            story.add("Your lives tend to be short. You survive less than a minute on average.");
        } else if (avgMinutes < 10) {
            story.add(String.format("You survive about %d minutes on average. Try taking fewer risks!", avgMinutes));
        } else {
            long avgHours = avgMinutes / 60;
            if (avgHours > 0) {
                story.add(String.format("You survive about %d hours and %d minutes between deaths.", avgHours, avgMinutes % 60));
            } else {
                story.add(String.format("You survive about %d minutes on average before a fatal incident.", avgMinutes));
            }
        }

        // Paragraph 2: Biggest Threats
        if (!"None".equals(stats.mostCommonCause)) {
            // Reads the share already rounded by AnalyticsEngine, so a stored 33.3 prints as
            // 33.3%.
            double pct = stats.causePercentages.getOrDefault(stats.mostCommonCause, 0.0);
            story.add(String.format("%s is your primary threat, accounting for %.1f%% of all deaths.", stats.mostCommonCause, pct));
        }

        // Paragraph 3: Hazard and Dimensions
        int over = stats.overworldDeaths;
        int nether = stats.netherDeaths;
        int end = stats.endDeaths;

        // Nether or End wins only with a strict lead over both others. Ties, such as 3 nether and
        // 3 overworld, fall to the Overworld sentence, and with no overworld deaths a tie adds no
        // sentence.
        if (nether > over && nether > end) {
            story.add("Most of your deaths occur in the Nether. The fiery landscape is extremely hazardous for you.");
        } else if (end > over && end > nether) {
            story.add("The End dimension has claimed most of your lives. Watch your step around the void!");
        } else if (over > 0) {
            story.add("The Overworld remains your most common location of death.");
        }

        // Paragraph 4: Danger Zone
        if (!stats.dangerZones.isEmpty()) {
            // On equal death counts, the comparator keeps the zone listed first.
            AnalyticsEngine.DangerZone worseZone = stats.dangerZones.stream()
                    .max((z1, z2) -> Integer.compare(z1.deathCount, z2.deathCount))
                    .orElse(null);
            if (worseZone != null) {
                // "minecraft:the_nether" becomes "nether", since the sentence already says "the".
                String dimName = worseZone.dimension.replace("minecraft:", "").replace("the_", "").replace("_", " ");
                story.add(String.format(
                        "The region around X=%.0f Z=%.0f in the %s is extremely dangerous (with %d recorded deaths, mostly due to %s).",
                        worseZone.centerX, worseZone.centerZ, dimName, worseZone.deathCount, worseZone.primaryCause
                ));
            }
        }

        // Paragraph 5: Record streak
        long streakHours = stats.longestSurvivalStreakSeconds / 3600;
        // Under an hour only minutes are shown, so a streak of 59 seconds or less prints as 0
        // minutes, while 5400 seconds prints as 1 hours and 30 minutes.
        long streakMins = (stats.longestSurvivalStreakSeconds % 3600) / 60;
        if (stats.longestSurvivalStreakSeconds > 0) {
            if (streakHours > 0) {
                story.add(String.format("Your record survival streak stands at %d hours and %d minutes of continuous survival.", streakHours, streakMins));
            } else {
                story.add(String.format("Your record survival streak is %d minutes of continuous survival.", streakMins));
            }
        }

        return story;
    }
}

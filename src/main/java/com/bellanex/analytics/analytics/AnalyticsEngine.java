/*
 * Turns stored death records and session states into one WorldStats summary per world, or across
 * all worlds for null or "ALL". getStats serves results from AnalyticsCache; on a miss it calls
 * calculateStats, which filters the repositories' records by world and then tallies causes,
 * dimensions, time, biome, weather, loadout, playtime and streaks. It then calls
 * calculateDangerZones and calculateRiskScore in that order, because the risk score reads the
 * zones, dimension counters and average playtime already written into the same WorldStats.
 */
package com.bellanex.analytics.analytics;

import com.bellanex.analytics.DeathAnalytics;
import com.bellanex.analytics.model.DeathRecord;
import com.bellanex.analytics.model.ItemInfo;
import com.bellanex.analytics.model.SessionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AnalyticsEngine {

    /**
     * A cluster of at least three deaths in one dimension. The center is the mean X and Z of its
     * members, deathCount is the member count, and primaryCause is the most frequent cause among
     * them.
     */
    public static class DangerZone {
        public final String dimension;
        public final double centerX;
        public final double centerZ;
        public final int deathCount;
        public final String primaryCause;

        public DangerZone(String dimension, double centerX, double centerZ, int deathCount, String primaryCause) {
            this.dimension = dimension;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.deathCount = deathCount;
            this.primaryCause = primaryCause;
        }
    }

    /**
     * Mutable summary filled in by calculateStats. Cached instances are returned as they are, so
     * all callers of getStats for the same key share one object, and any change to its fields
     * shows up in later cache hits.
     */
    public static class WorldStats {
        public int totalDeaths = 0;
        public Map<String, Integer> causeCounts = new HashMap<>();
        public Map<String, Double> causePercentages = new HashMap<>();
        public String mostCommonCause = "None";

        public int overworldDeaths = 0;
        public int netherDeaths = 0;
        public int endDeaths = 0;
        public Map<String, Double> dimensionDangerScores = new HashMap<>();

        public Map<String, Integer> timeOfDayCounts = new HashMap<>();
        public int dayDeaths = 0;
        public int nightDeaths = 0;

        public Map<String, Integer> biomeCounts = new HashMap<>();
        public Map<String, Integer> weatherCounts = new HashMap<>();
        
        public Map<String, Integer> armorCounts = new HashMap<>();
        public Map<String, Integer> toolCounts = new HashMap<>();

        public long totalPlaytimeSeconds = 0;
        public long averagePlaytimeBeforeDeathSeconds = 0;
        public long longestSurvivalStreakSeconds = 0;
        public long currentSurvivalStreakSeconds = 0;

        public int riskScore = 0; // 0 to 100
        public String riskLevel = "Low Risk";

        public List<DangerZone> dangerZones = new ArrayList<>();
    }

    public static WorldStats getStats(String worldId) {
        // Null is cached as "global". Both null and "ALL" skip the world filter in calculateStats,
        // so they compute the same all-worlds figures but hold separate cache entries.
        String cacheKey = worldId != null ? worldId : "global";
        // A cache hit returns the earlier result. New deaths show up only after
        // AnalyticsCache.invalidate for this id, for any world when this is "ALL" or null, or for
        // null.
        WorldStats stats = AnalyticsCache.get(cacheKey, "stats", WorldStats.class);
        if (stats == null) {
            stats = calculateStats(worldId);
            AnalyticsCache.put(cacheKey, "stats", stats);
        }
        return stats;
    }

    private static WorldStats calculateStats(String worldId) {
        WorldStats stats = new WorldStats();

        // Reads the static repositories set by DeathAnalytics.onInitialize; they are null before
        // that runs.
        List<DeathRecord> deaths = DeathAnalytics.deathRepository.getAll();
        List<SessionState> sessions = DeathAnalytics.sessionRepository.getAll();

        // Deaths and sessions are narrowed to the same world, so the playtime and streak figures
        // match the deaths they are divided by.
        if (worldId != null && !worldId.equals("ALL")) {
            deaths = deaths.stream().filter(d -> worldId.equals(d.getWorldId())).collect(Collectors.toList());
            sessions = sessions.stream().filter(s -> worldId.equals(s.getWorldId())).collect(Collectors.toList());
        }

        stats.totalDeaths = deaths.size();

        // With no deaths, the result keeps empty maps, "None" as the cause, no dimension danger
        // scores and no zones. Playtime then comes from the active session alone, not from the sum
        // of all sessions.
        if (deaths.isEmpty()) {
            // Check session state for any active survive streak
            if (worldId != null && !worldId.equals("ALL")) {
                SessionState active = DeathAnalytics.sessionRepository.getActiveSession(worldId);
                if (active != null) {
                    stats.currentSurvivalStreakSeconds = active.getCurrentSurvivalStreakSeconds();
                    stats.totalPlaytimeSeconds = active.getActivePlaytimeSeconds();
                }
            }
            stats.riskScore = 0;
            stats.riskLevel = "Low Risk";
            return stats;
        }

        // 1. Cause of death breakdown
        for (DeathRecord d : deaths) {
            String cause = d.getCauseOfDeath();
            stats.causeCounts.put(cause, stats.causeCounts.getOrDefault(cause, 0) + 1);

            // 2. Dimension distribution
            String dim = d.getDimension();
            // Ids that match none of the three suffixes still count in totalDeaths but in no
            // dimension counter, so the three counters can sum to less than the total.
            if (dim.endsWith("overworld") || dim.equals("minecraft:overworld")) {
                stats.overworldDeaths++;
            } else if (dim.endsWith("the_nether") || dim.equals("minecraft:the_nether")) {
                stats.netherDeaths++;
            } else if (dim.endsWith("the_end") || dim.equals("minecraft:the_end")) {
                stats.endDeaths++;
            }

            // 3. Time of day distribution
            String tod = d.getTimeOfDayName();
            stats.timeOfDayCounts.put(tod, stats.timeOfDayCounts.getOrDefault(tod, 0) + 1);
            // Only the exact names "Night" and "Day" feed the day and night counters; any other
            // name appears only in timeOfDayCounts.
            if ("Night".equals(tod)) {
                stats.nightDeaths++;
            } else if ("Day".equals(tod)) {
                stats.dayDeaths++;
            }

            // 4. Biomes and weather
            stats.biomeCounts.put(d.getBiome(), stats.biomeCounts.getOrDefault(d.getBiome(), 0) + 1);
            stats.weatherCounts.put(d.getWeather(), stats.weatherCounts.getOrDefault(d.getWeather(), 0) + 1);

            // 5. Loadout aggregates
            for (ItemInfo item : d.getArmor()) {
                // Null and air slots are skipped. Every other piece counts once under its display
                // name, so one death in four named pieces adds four entries.
                if (item != null && !"minecraft:air".equals(item.getId())) {
                    stats.armorCounts.put(item.getName(), stats.armorCounts.getOrDefault(item.getName(), 0) + 1);
                }
            }
            if (d.getMainHand() != null && !"minecraft:air".equals(d.getMainHand().getId())) {
                stats.toolCounts.put(d.getMainHand().getName(), stats.toolCounts.getOrDefault(d.getMainHand().getName(), 0) + 1);
            }
        }

        // Compute cause percentages
        for (Map.Entry<String, Integer> entry : stats.causeCounts.entrySet()) {
            // Percent of all deaths in scope, rounded to one decimal: 1 of 3 gives 33.333, which
            // times 10 rounds to 333, so the result is 33.3.
            double pct = (double) entry.getValue() / stats.totalDeaths * 100.0;
            stats.causePercentages.put(entry.getKey(), Math.round(pct * 10.0) / 10.0);
        }

        // Find most common cause
        stats.mostCommonCause = stats.causeCounts.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse("None");

        // Calculate playtimes
        stats.totalPlaytimeSeconds = sessions.stream().mapToLong(SessionState::getActivePlaytimeSeconds).sum();
        // The longest streak is the largest current streak among the in-scope sessions, or 0 when
        // there are none.
        stats.longestSurvivalStreakSeconds = sessions.stream().mapToLong(SessionState::getCurrentSurvivalStreakSeconds).max().orElse(0);
        
        // Also check the currently active session
        if (worldId != null && !worldId.equals("ALL")) {
            // For a single world only, an unfinished streak in the active session that is longer
            // than any session value becomes the new record.
            SessionState active = DeathAnalytics.sessionRepository.getActiveSession(worldId);
            if (active != null) {
                stats.currentSurvivalStreakSeconds = active.getCurrentSurvivalStreakSeconds();
                if (stats.currentSurvivalStreakSeconds > stats.longestSurvivalStreakSeconds) {
                    stats.longestSurvivalStreakSeconds = stats.currentSurvivalStreakSeconds;
                }
            }
        }

        if (stats.totalDeaths > 0) {
            // Integer division over all in-scope session playtime: 3600 seconds across 7 deaths
            // gives 514.
            stats.averagePlaytimeBeforeDeathSeconds = stats.totalPlaytimeSeconds / stats.totalDeaths;
        }

        // Compute Dimension Danger scores
        double overworldRate = stats.totalDeaths > 0 ? (double) stats.overworldDeaths / stats.totalDeaths * 10.0 : 0.0;
        double netherRate = stats.totalDeaths > 0 ? (double) stats.netherDeaths / stats.totalDeaths * 10.0 : 0.0;
        double endRate = stats.totalDeaths > 0 ? (double) stats.endDeaths / stats.totalDeaths * 10.0 : 0.0;

        // Each score is that dimension's share of deaths scaled to 0–10 and rounded to one
        // decimal: 3 of 7 nether deaths gives 4.2857, stored as 4.3.
        stats.dimensionDangerScores.put("minecraft:overworld", Math.round(overworldRate * 10.0) / 10.0);
        stats.dimensionDangerScores.put("minecraft:the_nether", Math.round(netherRate * 10.0) / 10.0);
        stats.dimensionDangerScores.put("minecraft:the_end", Math.round(endRate * 10.0) / 10.0);

        // Compute Danger Zones based on clustering
        calculateDangerZones(deaths, stats);

        // Compute Risk Score
        calculateRiskScore(deaths, stats);

        return stats;
    }

    private static void calculateDangerZones(List<DeathRecord> deaths, WorldStats stats) {
        int radiusOverworld = DeathAnalytics.settingsRepository.getSettings().getHeatmapRadiusOverworld();
        int radiusNether = DeathAnalytics.settingsRepository.getSettings().getHeatmapRadiusNether();
        int radiusEnd = DeathAnalytics.settingsRepository.getSettings().getHeatmapRadiusEnd();

        // Group by dimension
        Map<String, List<DeathRecord>> dimensionGroup = deaths.stream()
                .collect(Collectors.groupingBy(DeathRecord::getDimension));

        for (Map.Entry<String, List<DeathRecord>> entry : dimensionGroup.entrySet()) {
            String dim = entry.getKey();
            List<DeathRecord> dimDeaths = entry.getValue();
            // "nether" is checked before "end", so minecraft:the_nether uses the nether radius and
            // minecraft:the_end the end radius. Any id containing neither falls back to the
            // overworld radius.
            int radius = dim.contains("nether") ? radiusNether : (dim.contains("end") ? radiusEnd : radiusOverworld);

            // Spatial grouping (clustering)
            // Later points within radius of the seed point join its cluster
            double radiusSq = radius * radius;
            // Marks deaths already assigned to a kept zone, so each death belongs to at most one
            // zone. Distances are compared squared, which avoids a square root.
            boolean[] visited = new boolean[dimDeaths.size()];

            // Greedy single pass in list order: each unassigned death seeds a candidate cluster
            // drawn from the unassigned deaths after it.
            for (int i = 0; i < dimDeaths.size(); i++) {
                if (visited[i]) continue;

                List<Integer> clusterIndices = new ArrayList<>();
                clusterIndices.add(i);

                // Search for all points within radius
                double sumX = dimDeaths.get(i).getX();
                double sumZ = dimDeaths.get(i).getZ();

                for (int j = i + 1; j < dimDeaths.size(); j++) {
                    if (visited[j]) continue;

                    // Distance is measured from the seed, not from the running center, and a point
                    // on the edge counts. With radius 10 and the seed at 0,0, a death at 6,8 (100)
                    // joins, but one at 7,8 (113) does not.
                    double dx = dimDeaths.get(i).getX() - dimDeaths.get(j).getX();
                    double dz = dimDeaths.get(i).getZ() - dimDeaths.get(j).getZ();
                    if ((dx * dx + dz * dz) <= radiusSq) {
                        clusterIndices.add(j);
                        sumX += dimDeaths.get(j).getX();
                        sumZ += dimDeaths.get(j).getZ();
                    }
                }

                // Groups of fewer than three are dropped without being marked, so their deaths can
                // still seed or join a later cluster.
                if (clusterIndices.size() >= 3) {
                    // Mark all as visited
                    for (int idx : clusterIndices) {
                        visited[idx] = true;
                    }

                    double centerX = sumX / clusterIndices.size();
                    double centerZ = sumZ / clusterIndices.size();

                    // Find primary cause in this cluster
                    Map<String, Integer> clusterCauses = new HashMap<>();
                    for (int idx : clusterIndices) {
                        String c = dimDeaths.get(idx).getCauseOfDeath();
                        clusterCauses.put(c, clusterCauses.getOrDefault(c, 0) + 1);
                    }
                    // On equal counts, the cause met first in HashMap iteration wins, and that
                    // order is unspecified.
                    String topCause = clusterCauses.entrySet().stream()
                            .max(Map.Entry.comparingByValue())
                            .map(Map.Entry::getKey)
                            .orElse("Unknown");

                    stats.dangerZones.add(new DangerZone(dim, centerX, centerZ, clusterIndices.size(), topCause));
                }
            }
        }
    }

    /**
     * Adds four truncated factor scores and clamps the sum to 0–100. The factors are 10 per death
     * in the last 24 hours, up to 20 for the nether-plus-end share, up to 15 for the share of
     * deaths inside danger zones, and 25, 15 or 5 for a short average playtime.
     */
    private static void calculateRiskScore(List<DeathRecord> deaths, WorldStats stats) {
        if (deaths.isEmpty()) {
            stats.riskScore = 0;
            stats.riskLevel = "Low Risk";
            return;
        }

        // Record timestamps are compared as epoch milliseconds against the current clock, so a
        // death exactly 24 hours old no longer counts.
        long now = System.currentTimeMillis();
        long oneDayAgo = now - (24L * 60 * 60 * 1000L);

        // Factors:
        // 1. Recent deaths (last 24 hours): each death adds +10 risk points
        long recentDeathsCount = deaths.stream()
                .filter(d -> d.getTimestamp() > oneDayAgo)
                .count();

        // 2. Nether/End deaths ratio: up to 20 risk points scaled by ratio
        double netherOrEndDeathsRatio = (double) (stats.netherDeaths + stats.endDeaths) / deaths.size();

        // 3. Danger Zones: up to 15 points scaled by the share of deaths inside danger zones
        int deathsInDangerZones = 0;
        for (DangerZone zone : stats.dangerZones) {
            deathsInDangerZones += zone.deathCount;
        }
        double dangerZoneRatio = stats.totalDeaths > 0 ? (double) deathsInDangerZones / stats.totalDeaths : 0.0;

        // 4. Short average survival times
        double avgSurvivalFactor = 0.0;
        // An average of 0, such as when no session playtime is recorded, adds nothing, and so does
        // any average of an hour or more.
        if (stats.averagePlaytimeBeforeDeathSeconds > 0) {
            if (stats.averagePlaytimeBeforeDeathSeconds < 300) { // < 5 minutes
                avgSurvivalFactor = 25.0;
            } else if (stats.averagePlaytimeBeforeDeathSeconds < 1800) { // < 30 minutes
                avgSurvivalFactor = 15.0;
            } else if (stats.averagePlaytimeBeforeDeathSeconds < 3600) { // < 1 hour
                avgSurvivalFactor = 5.0;
            }
        }

        // Compile scores
        int score = 0;
        // Each term is truncated before summing, and ten recent deaths alone reach the cap.
        // Example: 2 recent deaths (20), 3 of 7 in the nether (8.57, truncated to 8), 3 of 7 in a
        // zone (6.43, truncated to 6) and a 514-second average (15) total 49.
        score += (int) (recentDeathsCount * 10L);
        score += (int) (netherOrEndDeathsRatio * 20.0); // up to 20 points
        score += (int) (dangerZoneRatio * 15.0); // up to 15 points
        score += (int) (avgSurvivalFactor); // up to 25 points

        // Cap between 0 and 100
        stats.riskScore = Math.max(0, Math.min(100, score));

        // Assign levels
        if (stats.riskScore <= 25) {
            // The bands are: up to 25 Low, 26–50 Moderate, 51–75 High, and above 75 Extreme; the
            // example's 49 is Moderate.
            stats.riskLevel = "Low Risk";
        } else if (stats.riskScore <= 50) {
            stats.riskLevel = "Moderate Risk";
        } else if (stats.riskScore <= 75) {
            stats.riskLevel = "High Risk";
        } else {
            stats.riskLevel = "Extreme Risk";
        }
    }
}

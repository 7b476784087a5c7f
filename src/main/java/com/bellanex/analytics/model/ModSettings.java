/*
 * Holds user options with their defaults: notifications on, a heatmap radius per dimension, a
 * backup interval in hours, a retention period in days, and a UI scale. getRadiusForDimension maps
 * a dimension identifier string to the matching heatmap radius.
 */
package com.bellanex.analytics.model;

public class ModSettings {
    private boolean showNotifications = true;
    private int heatmapRadiusOverworld = 64;
    private int heatmapRadiusNether = 32;
    private int heatmapRadiusEnd = 64;
    private int backupFrequencyHours = 24;
    /**
     * Defaults to -1, the only negative default here; code that reads this setting decides how
     * that value is treated.
     */
    private int dataRetentionDays = -1;
    private float uiScale = 1.0f;

    public boolean isShowNotifications() { return showNotifications; }
    public void setShowNotifications(boolean showNotifications) { this.showNotifications = showNotifications; }

    public int getHeatmapRadiusOverworld() { return heatmapRadiusOverworld; }
    public void setHeatmapRadiusOverworld(int heatmapRadiusOverworld) { this.heatmapRadiusOverworld = heatmapRadiusOverworld; }

    public int getHeatmapRadiusNether() { return heatmapRadiusNether; }
    public void setHeatmapRadiusNether(int heatmapRadiusNether) { this.heatmapRadiusNether = heatmapRadiusNether; }

    public int getHeatmapRadiusEnd() { return heatmapRadiusEnd; }
    public void setHeatmapRadiusEnd(int heatmapRadiusEnd) { this.heatmapRadiusEnd = heatmapRadiusEnd; }

    public int getBackupFrequencyHours() { return backupFrequencyHours; }
    public void setBackupFrequencyHours(int backupFrequencyHours) { this.backupFrequencyHours = backupFrequencyHours; }

    public int getDataRetentionDays() { return dataRetentionDays; }
    public void setDataRetentionDays(int dataRetentionDays) { this.dataRetentionDays = dataRetentionDays; }

    public float getUiScale() { return uiScale; }
    public void setUiScale(float uiScale) { this.uiScale = uiScale; }

    /**
     * A null or unmatched dimension falls back to the overworld radius. Matching is by suffix, so
     * "minecraft:the_nether" and any other id ending in "the_nether" return the nether radius, 32
     * by default. The nether test runs before the end test.
     */
    public int getRadiusForDimension(String dimension) {
        if (dimension == null) return heatmapRadiusOverworld;
        if (dimension.endsWith("the_nether") || dimension.equals("minecraft:the_nether")) {
            return heatmapRadiusNether;
        } else if (dimension.endsWith("the_end") || dimension.equals("minecraft:the_end")) {
            return heatmapRadiusEnd;
        }
        return heatmapRadiusOverworld;
    }
}

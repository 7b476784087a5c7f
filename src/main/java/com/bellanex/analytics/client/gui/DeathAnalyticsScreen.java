/*
 * Draws a death analytics panel with a sidebar of six tabs, a world selector and per-tab content,
 * built each frame from DeathAnalytics.deathRepository, AnalyticsEngine stats and the saved
 * settings. The setup method sizes and centers the panel, builds the world list, copies the saved
 * settings into temporary fields, computes stats and creates three text boxes; the draw method
 * then paints the frame, the sidebar, the active tab and the dropdown, in that order. The stats
 * field is recomputed through updateStats whenever the world filter, a record or the settings
 * change. The click handler repeats each draw method's geometry to hit-test the same rectangles,
 * so any layout change must be made in both places. The drag and scroll handlers pan and zoom the
 * heatmap, whose view offsets persist on the instance.
 */
package com.bellanex.analytics.client.gui;

import com.bellanex.analytics.DeathAnalytics;
import com.bellanex.analytics.achievement.AchievementManager;
import com.bellanex.analytics.achievement.AchievementProgress;
import com.bellanex.analytics.analytics.AnalyticsCache;
import com.bellanex.analytics.analytics.AnalyticsEngine;
import com.bellanex.analytics.analytics.StoryGenerator;
import com.bellanex.analytics.client.analytics.DeathRecorder;
import com.bellanex.analytics.model.DeathRecord;
import com.bellanex.analytics.model.ItemInfo;
import com.bellanex.analytics.model.ModSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * All UI state lives in plain instance fields (tab, filters, log page, heatmap view and unsaved
 * settings), so a new screen object starts from the defaults below.
 */
@Environment(EnvType.CLIENT)
public class DeathAnalyticsScreen extends class_437 {

    @Environment(EnvType.CLIENT)
    private enum Tab {
        /**
         * Declaration order is the sidebar order. Both renderSidebar and the click handler index
         * Tab.values(), so constant i owns the row at startY + 15 + i * 22; adding a constant adds
         * a row 22 pixels lower.
         */
        DASHBOARD, DEATH_LOG, STATISTICS, HEATMAP, ACHIEVEMENTS, SETTINGS
    }

    private Tab activeTab = Tab.DASHBOARD;
    /**
     * Either "ALL" or a world id taken from worldList. It is passed to AnalyticsEngine.getStats
     * and compared with DeathRecord.getWorldId in the log, heatmap and delete filters.
     */
    private String selectedWorldFilter = "ALL";
    /**
     * Rebuilt in the setup method with "ALL" first, followed by each distinct world id in the
     * order the repository returns them, and then the active world if it is not already present.
     */
    private List<String> worldList = new ArrayList<>();
    private boolean worldDropdownOpen = false;

    // Panel Dimensions & positions
    private int panelW, panelH;
    /**
     * Set in the setup method. Every draw and hit test is an offset from these, with the sidebar
     * in the first 85 pixels and tab content starting at startX + 95.
     */
    private int startX, startY;

    // Cached stats
    private AnalyticsEngine.WorldStats stats;

    // Death Log Search/Page state
    private class_342 searchBox;
    /**
     * Zero-based. It is reset to 0 when the search text changes, when a log dimension tab is
     * clicked and when a world is picked, so a narrower list never opens on an empty page.
     */
    private int logPage = 0;
    /**
     * Four cards of height 36 plus a 4-pixel gap start at startY + 48, so the last card ends at
     * startY + 204, just above the pagination row at panelH - 22 (208 for the minimum height of
     * 230).
     */
    private static final int DEATHS_PER_PAGE = 4;
    /**
     * One of "ALL", "OVER", "NETH" or "END". It is kept apart from heatmapDimFilter, so the two
     * tabs filter independently.
     */
    private String logDimFilter = "ALL";

    // Heatmap pan & zoom state
    private double heatmapOffsetX = 0;
    /**
     * World X and Z shown at the center of the map canvas. The transform is screen = map center +
     * (world - offset) * zoom.
     */
    private double heatmapOffsetZ = 0;
    /**
     * Screen pixels per block. The scroll handler keeps it between 0.1 and 10.
     */
    private double heatmapZoom = 1.0;
    /**
     * Set by a press inside the map canvas and cleared by any mouse release, whatever the active
     * tab.
     */
    private boolean isPanning = false;
    private double lastMouseX = 0, lastMouseY = 0;
    private class_342 heatmapSearchX, heatmapSearchZ;
    private String heatmapDimFilter = "ALL";

    // Settings state
    private int tempRadiusOverworld, tempRadiusNether, tempRadiusEnd;
    /**
     * These are edited by the settings tab and shown there. Only the Save button branch writes
     * them back to ModSettings, so the heatmap keeps using the saved radii until then.
     */
    private boolean tempShowNotifications;

    public DeathAnalyticsScreen() {
        super(class_2561.method_43470("Death Analytics"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Make panel relative to screen size (85% width, 85% height)
        this.panelW = (int)(this.field_22789 * 0.85);
        this.panelH = (int)(this.field_22790 * 0.85);
        // The minimums keep every hard-coded offset inside the panel. For example, the dimension
        // tabs end near startX + 331 and the settings export button ends at startX + 325.
        if (this.panelW < 380) this.panelW = 380;
        if (this.panelH < 230) this.panelH = 230;

        // Centering can go negative once a minimum applies. A 300-pixel-wide screen gives panelW
        // 380 and startX -40, so the panel overhangs both edges.
        this.startX = (this.field_22789 - panelW) / 2;
        this.startY = (this.field_22790 - panelH) / 2;

        // Calculate worlds dynamically
        worldList = new ArrayList<>();
        worldList.add("ALL");
        // The world list is derived from recorded deaths, so a world with no deaths shows up only
        // when it is the active one.
        List<DeathRecord> allDeaths = DeathAnalytics.deathRepository.getAll();
        for (DeathRecord d : allDeaths) {
            if (!worldList.contains(d.getWorldId())) {
                worldList.add(d.getWorldId());
            }
        }
        // Appending the active world lets the player select the current world even before it has
        // any recorded deaths.
        String activeWorld = DeathRecorder.getWorldId(class_310.method_1551());
        if (!worldList.contains(activeWorld)) worldList.add(activeWorld);

        // Init settings temp state
        ModSettings settings = DeathAnalytics.settingsRepository.getSettings();
        // Copying into temporary fields lets the +/- buttons and the toggle change values freely
        // without touching ModSettings until Save.
        this.tempRadiusOverworld = settings.getHeatmapRadiusOverworld();
        this.tempRadiusNether = settings.getHeatmapRadiusNether();
        this.tempRadiusEnd = settings.getHeatmapRadiusEnd();
        this.tempShowNotifications = settings.isShowNotifications();

        // Compute initial stats
        updateStats();

        // 1. Death Log Search Field
        int searchW = 100;
        int searchH = 14;
        // The 100-pixel box spans startX + 95 to startX + 195, ending 10 pixels before the
        // dimension tabs at startX + 205.
        int searchX = startX + 95;
        int searchY = startY + 30;
        searchBox = new class_342(this.field_22793, searchX, searchY, searchW, searchH, class_2561.method_43470("Search..."));
        searchBox.method_1880(30);
        // The callback ignores the text and only returns the log to its first page.
        searchBox.method_1863(text -> {
            logPage = 0;
        });
        // All three boxes are registered here whatever the active tab is. Only the tab-specific
        // render, key and char methods restrict them by activeTab.
        this.method_25429(searchBox);

        // 2. Heatmap Coordinates Search Field
        int heatSearchY = startY + panelH - 24;
        // The X box spans startX + 95 to +135 and the Z box spans +140 to +180, leaving room for
        // the Go button at startX + 185 on the same row, startY + panelH - 24.
        heatmapSearchX = new class_342(this.field_22793, startX + 95, heatSearchY, 40, 14, class_2561.method_43470("X"));
        heatmapSearchZ = new class_342(this.field_22793, startX + 140, heatSearchY, 40, 14, class_2561.method_43470("Z"));
        this.method_25429(heatmapSearchX);
        this.method_25429(heatmapSearchZ);

        // Auto center heatmap on player if not active yet
        if (heatmapOffsetX == 0 && heatmapOffsetZ == 0 && class_310.method_1551().field_1724 != null) {
            heatmapOffsetX = class_310.method_1551().field_1724.method_23317();
            heatmapOffsetZ = class_310.method_1551().field_1724.method_23321();
        }
    }

    private void updateStats() {
        // Stats are fetched for the selected world filter, either "ALL" or one world id.
        stats = AnalyticsEngine.getStats(selectedWorldFilter);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Intentionally empty: the screen draws its own overlay in method_25394
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        // Slightly transparent dark overlay background
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xA0000000);

        // Draw Dashboard Container
        context.method_25294(startX, startY, startX + panelW, startY + panelH, 0xE61A1A1E); // dark card
        
        // 1. Render Sidebar
        context.method_25294(startX, startY, startX + 85, startY + panelH, 0xE6121214); // Sidebar background
        context.method_25294(startX, startY, startX + panelW, startY + 1, 0xFF4B5563); // Top border
        context.method_25294(startX, startY + panelH - 1, startX + panelW, startY + panelH, 0xFF4B5563); // Bottom border
        context.method_25294(startX, startY, startX + 1, startY + panelH, 0xFF4B5563); // Left border
        context.method_25294(startX + panelW - 1, startY, startX + panelW, startY + panelH, 0xFF4B5563); // Right border
        
        // This one-pixel divider at x + 85 separates the sidebar from the content, which starts 10
        // pixels further right at startX + 95.
        context.method_25294(startX + 85, startY, startX + 86, startY + panelH, 0xFF374151); // Divider

        renderSidebar(context, mouseX, mouseY);

        // 2. Content
        switch (activeTab) {
            case DASHBOARD:
                renderDashboard(context, mouseX, mouseY);
                break;
            case DEATH_LOG:
                renderDeathLog(context, mouseX, mouseY);
                break;
            case STATISTICS:
                renderStatistics(context, mouseX, mouseY);
                break;
            case HEATMAP:
                renderHeatmap(context, mouseX, mouseY);
                break;
            case ACHIEVEMENTS:
                renderAchievements(context, mouseX, mouseY);
                break;
            case SETTINGS:
                renderSettings(context, mouseX, mouseY);
                break;
        }

        // 3. World Selector Dropdown, drawn after the content so its open list covers it
        renderWorldDropdown(context, mouseX, mouseY);

        // The superclass draw runs after every custom layer.
        super.method_25394(context, mouseX, mouseY, partialTick);
    }

    private void renderSidebar(class_332 context, int mouseX, int mouseY) {
        Tab[] tabs = Tab.values();
        int tabH = 22;
        int textYOffset = 7;
        
        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            // Rows are 22 pixels apart from startY + 15, so the six tabs cover startY + 15 to
            // startY + 147.
            int ty = startY + 15 + (i * tabH);
            // The hover zone runs from x + 5 to x + 80, which is slightly narrower than the
            // highlight from x + 3 to x + 82. The click handler uses the same 5 to 80 range.
            boolean isHovered = mouseX >= startX + 5 && mouseX < startX + 80 && mouseY >= ty && mouseY < ty + tabH;
            boolean isActive = activeTab == t;

            if (isActive) {
                // The highlight is tabH - 2 tall, leaving a 2-pixel gap between adjacent
                // highlighted rows.
                context.method_25294(startX + 3, ty, startX + 82, ty + tabH - 2, 0xFF4F46E5);
                context.method_25294(startX + 3, ty, startX + 5, ty + tabH - 2, 0xFF818CF8); // lighter left bar
            } else if (isHovered) {
                context.method_25294(startX + 3, ty, startX + 82, ty + tabH - 2, 0x334F46E5);
            }

            String tabLabel = formatTabName(t);
            // Active wins over hover. A hovered active tab keeps the active text color.
            int textColor = isActive ? 0xFFFFFFFF : (isHovered ? 0xFFE5E7EB : 0xFF9CA3AF);
            context.method_51433(this.field_22793, tabLabel, startX + 10, ty + textYOffset - 2, textColor, false);
        }
    }

    /**
     * The default branch returns an empty label for any constant not listed, so a new Tab constant
     * would show a blank row until a case is added.
     */
    private String formatTabName(Tab tab) {
        switch (tab) {
            case DASHBOARD: return "Dashboard";
            case DEATH_LOG: return "Death Log";
            case STATISTICS: return "Statistics";
            case HEATMAP: return "Heatmap";
            case ACHIEVEMENTS: return "Achievements";
            case SETTINGS: return "Settings";
            default: return "";
        }
    }

    private void renderWorldDropdown(class_332 context, int mouseX, int mouseY) {
        // The trigger is anchored 105 pixels from the panel's right edge and is 95 by 12. The
        // click handler repeats these numbers for both the trigger and the list.
        int dropX = startX + panelW - 105;
        int dropY = startY + 8;
        int dropW = 95;
        int dropH = 12;

        boolean isHovered = mouseX >= dropX && mouseX < dropX + dropW && mouseY >= dropY && mouseY < dropY + dropH;
        
        // Dropdown Trigger Button
        context.method_25294(dropX, dropY, dropX + dropW, dropY + dropH, 0xFF27272A);
        context.method_25294(dropX, dropY, dropX + dropW, dropY + 1, 0xFF4B5563);
        context.method_25294(dropX, dropY + dropH - 1, dropX + dropW, dropY + dropH, 0xFF4B5563);
        context.method_25294(dropX, dropY, dropX + 1, dropY + dropH, 0xFF4B5563);
        context.method_25294(dropX + dropW - 1, dropY, dropX + dropW, dropY + dropH, 0xFF4B5563);
        
        // Both world id prefixes, "sp_" and "mp_", are three characters long.
        String currentFilterLabel = selectedWorldFilter.equals("ALL") ? "All Worlds" : selectedWorldFilter.substring(3);
        // Labels longer than 12 characters keep 10 characters plus "..", for 12 in total. Example:
        // "Survival Island Build" becomes "Survival I..".
        if (currentFilterLabel.length() > 12) currentFilterLabel = currentFilterLabel.substring(0, 10) + "..";
        
        context.method_51433(this.field_22793, currentFilterLabel, dropX + 4, dropY + 2, 0xFFF3F4F6, false);
        context.method_51433(this.field_22793, worldDropdownOpen ? "\u25B2" : "\u25BC", dropX + dropW - 10, dropY + 2, 0xFF9CA3AF, false);

        // Item i sits at dropY + 12 + i * 12, directly below the trigger. Because the dropdown
        // draws after the tab content, the open list covers it, and the click handler checks the
        // list before anything else.
        if (worldDropdownOpen) {
            int itemH = 12;
            for (int i = 0; i < worldList.size(); i++) {
                String w = worldList.get(i);
                int iy = dropY + dropH + (i * itemH);
                boolean isItemHovered = mouseX >= dropX && mouseX < dropX + dropW && mouseY >= iy && mouseY < iy + itemH;
                context.method_25294(dropX, iy, dropX + dropW, iy + itemH, isItemHovered ? 0xFF4F46E5 : 0xFF18181B);
                context.method_25294(dropX, iy, dropX + 1, iy + itemH, 0xFF4B5563); // left
                context.method_25294(dropX + dropW - 1, iy, dropX + dropW, iy + itemH, 0xFF4B5563); // right
                // Only the last item gets a bottom edge, so the stacked items read as one bordered
                // box.
                if (i == worldList.size() - 1) {
                    context.method_25294(dropX, iy + itemH - 1, dropX + dropW, iy + itemH, 0xFF4B5563); // bottom
                }
                
                String label = w.equals("ALL") ? "All Worlds" : w.substring(3);
                if (label.length() > 12) label = label.substring(0, 10) + "..";
                context.method_51433(this.field_22793, label, dropX + 4, iy + 2, 0xFFF3F4F6, false);
            }
        }
    }

    private void renderDashboard(class_332 context, int mouseX, int mouseY) {
        context.method_51433(this.field_22793, "DASHBOARD", startX + 95, startY + 10, 0xFFFFFFFF, false);

        // Row 1: 3 Summary Cards
        int cardY = startY + 28;
        // The content width panelW - 105 is split into three cards with 5-pixel gaps. Example:
        // panelW 408 gives 303 / 3 - 5 = 96 pixels per card.
        int cardW = (panelW - 105) / 3 - 5;
        int cardH = 34;

        // Total Deaths
        drawDashboardCard(context, startX + 95, cardY, cardW, cardH, "Total Deaths", String.valueOf(stats.totalDeaths), 0xFFF59E0B);
        
        // Total Playtime
        long hours = stats.totalPlaytimeSeconds / 3600;
        // Example: 3725 seconds gives 1 hour and (3725 % 3600) / 60 = 2 minutes, shown as "1h 2m".
        // Anything under an hour shows minutes only, so 59 seconds reads "0m".
        long minutes = (stats.totalPlaytimeSeconds % 3600) / 60;
        String playtimeStr = hours > 0 ? hours + "h " + minutes + "m" : minutes + "m";
        drawDashboardCard(context, startX + 95 + (cardW + 5), cardY, cardW, cardH, "Total Playtime", playtimeStr, 0xFF3B82F6);

        // Current Streak
        long streakHours = stats.currentSurvivalStreakSeconds / 3600;
        long streakMins = (stats.currentSurvivalStreakSeconds % 3600) / 60;
        String streakStr = streakHours > 0 ? streakHours + "h " + streakMins + "m" : streakMins + "m";
        drawDashboardCard(context, startX + 95 + (cardW + 5) * 2, cardY, cardW, cardH, "Current Streak", streakStr, 0xFF10B981);

        // Row 2: Risk Score Meter
        int riskY = startY + 70;
        int riskW = panelW - 105;
        int riskH = 40;
        context.method_25294(startX + 95, riskY, startX + 95 + riskW, riskY + riskH, 0xFF1E1E24);
        context.method_25294(startX + 95, riskY, startX + 96, riskY + riskH, 0xFF4B5563);
        context.method_25294(startX + 95, riskY, startX + 95 + riskW, riskY + 1, 0xFF4B5563);
        context.method_25294(startX + 95, riskY + riskH - 1, startX + 95 + riskW, riskY + riskH, 0xFF4B5563);
        context.method_25294(startX + 95 + riskW - 1, riskY, startX + 95 + riskW, riskY + riskH, 0xFF4B5563);

        context.method_51433(this.field_22793, "PLAYER RISK SCORE", startX + 105, riskY + 5, 0xFF9CA3AF, false);
        // Green is the default, so any riskLevel string other than the three named ones keeps it.
        int riskColor = 0xFF10B981;
        if ("Moderate Risk".equals(stats.riskLevel)) riskColor = 0xFFF59E0B;
        else if ("High Risk".equals(stats.riskLevel)) riskColor = 0xFFEF4444;
        else if ("Extreme Risk".equals(stats.riskLevel)) riskColor = 0xFFDC2626;

        context.method_51433(this.field_22793, stats.riskLevel + " (" + stats.riskScore + "/100)", startX + 105, riskY + 16, riskColor, false);
        
        // Draw score fill bar
        int barX = startX + 105;
        int barY = riskY + 28;
        int barW = riskW - 20;
        int barH = 5;
        context.method_25294(barX, barY, barX + barW, barY + barH, 0xFF374151);
        // The fill is proportional to riskScore out of 100. Example: a bar width of 283 and a
        // score of 40 give (int)(283 * 0.4) = 113 pixels.
        context.method_25294(barX, barY, barX + (int)(barW * (stats.riskScore / 100.0)), barY + barH, riskColor);

        // Row 3: Story Insights
        int storyY = startY + 118;
        // The story box fills the rest of the panel minus a 10-pixel margin. Example: panelH 230
        // gives 230 - 118 - 10 = 102 pixels.
        int storyH = panelH - (storyY - startY) - 10;
        context.method_25294(startX + 95, storyY, startX + 95 + riskW, storyY + storyH, 0xFF18181C);
        context.method_25294(startX + 95, storyY, startX + 96, storyY + storyH, 0xFF374151);
        context.method_25294(startX + 95, storyY, startX + 95 + riskW, storyY + 1, 0xFF374151);
        context.method_25294(startX + 95, storyY + storyH - 1, startX + 95 + riskW, storyY + storyH, 0xFF374151);
        context.method_25294(startX + 95 + riskW - 1, storyY, startX + 95 + riskW, storyY + storyH, 0xFF374151);

        context.method_51433(this.field_22793, "NARRATIVE INSIGHTS", startX + 105, storyY + 5, 0xFF9CA3AF, false);
        List<String> story = StoryGenerator.generateStory(stats);
        int itemY = storyY + 16;
        // Only as many 10-pixel lines as fit are drawn. A 102-pixel box holds (102 - 20) / 10 = 8
        // lines, and extra story lines are dropped.
        for (int i = 0; i < Math.min(story.size(), (storyH - 20) / 10); i++) {
            context.method_51433(this.field_22793, "\u2022 " + story.get(i), startX + 105, itemY, 0xFFD1D5DB, false);
            itemY += 10;
        }
    }

    /**
     * Draws one summary card: a filled box, a 2-pixel accent line in the given color on top,
     * one-pixel side and bottom borders, the label at y + 6 and the value at y + 18.
     */
    private void drawDashboardCard(class_332 context, int x, int y, int w, int h, String label, String value, int color) {
        context.method_25294(x, y, x + w, y + h, 0xFF27272A);
        context.method_25294(x, y, x + w, y + 2, color); // accent top line
        context.method_25294(x, y, x + 1, y + h, 0xFF3F3F46); // left border
        context.method_25294(x + w - 1, y, x + w, y + h, 0xFF3F3F46); // right border
        context.method_25294(x, y + h - 1, x + w, y + h, 0xFF3F3F46); // bottom border
        context.method_51433(this.field_22793, label, x + 6, y + 6, 0xFF9CA3AF, false);
        context.method_51433(this.field_22793, value, x + 6, y + 18, 0xFFFFFFFF, false);
    }

    private void renderDeathLog(class_332 context, int mouseX, int mouseY) {
        context.method_51433(this.field_22793, "DEATH LOG", startX + 95, startY + 10, 0xFFFFFFFF, false);
        // The search box is drawn only on this tab, which matches the key and char routing
        // restricting it to DEATH_LOG.
        searchBox.method_25394(context, mouseX, mouseY, 0);

        // Dimension Filter Tabs
        int tabX = startX + 205;
        int tabY = startY + 30;
        int tabW = 30;
        int tabH = 14;
        String[] dims = {"ALL", "OVER", "NETH", "END"};
        for (int i = 0; i < dims.length; i++) {
            // The four tabs sit 32 pixels apart from startX + 205, each 30 by 14. The click
            // handler computes the same rectangles.
            int tx = tabX + i * (tabW + 2);
            boolean isHover = mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + tabH;
            boolean isSel = logDimFilter.equals(dims[i]);
            context.method_25294(tx, tabY, tx + tabW, tabY + tabH, isSel ? 0xFF4F46E5 : (isHover ? 0x334F46E5 : 0xFF27272A));
            // Each label is centered in its tab by subtracting its text width from the tab width
            // and halving the difference.
            context.method_51433(this.field_22793, dims[i], tx + (tabW - this.field_22793.method_1727(dims[i])) / 2, tabY + 3, 0xFFFFFFFF, false);
        }

        // Filter deaths
        List<DeathRecord> deaths = DeathAnalytics.deathRepository.getAll();
        if (selectedWorldFilter != null && !selectedWorldFilter.equals("ALL")) {
            deaths = deaths.stream().filter(d -> selectedWorldFilter.equals(d.getWorldId())).collect(Collectors.toList());
        }
        // The query is matched case-insensitively as a substring of the cause, the formatted death
        // message or the biome. An empty box skips this filter.
        String query = searchBox.method_1882().toLowerCase();
        if (!query.isEmpty()) {
            deaths = deaths.stream().filter(d -> d.getCauseOfDeath().toLowerCase().contains(query) ||
                                                 d.getFormattedDeathMessage().toLowerCase().contains(query) ||
                                                 d.getBiome().toLowerCase().contains(query))
                           .collect(Collectors.toList());
        }

        if (!"ALL".equals(logDimFilter)) {
            String filter = logDimFilter;
            deaths = deaths.stream().filter(d -> {
                String dim = d.getDimension();
                // Dimensions match by substring, so "OVER" accepts any dimension id containing
                // "overworld", for example "minecraft:overworld".
                if (filter.equals("OVER")) return dim.contains("overworld");
                if (filter.equals("NETH")) return dim.contains("the_nether");
                if (filter.equals("END")) return dim.contains("the_end");
                return true;
            }).collect(Collectors.toList());
        }

        // Sort descending by date
        deaths.sort((d1, d2) -> Long.compare(d2.getTimestamp(), d1.getTimestamp()));
        
        int startLogY = startY + 48;
        int logH = 36;
        int listSize = deaths.size();
        // Example: 9 records give ceil(9 / 4.0) = 3 pages.
        int maxPages = (int) Math.ceil(listSize / (double) DEATHS_PER_PAGE);

        // When nothing matches, only this centered message is drawn and the pagination row is
        // skipped. The paging clicks still respond, but maxPages is then 0, so logPage does not
        // move.
        if (deaths.isEmpty()) {
            context.method_25300(this.field_22793, "No records found.", startX + 95 + (panelW - 105) / 2, startLogY + 50, 0xFF9CA3AF);
        } else {
            // Example: with 9 records on logPage 2, pageStart is 8 and pageEnd is min(12, 9) = 9,
            // so only the ninth record is shown.
            int pageStart = logPage * DEATHS_PER_PAGE;
            int pageEnd = Math.min(pageStart + DEATHS_PER_PAGE, listSize);
            for (int i = pageStart; i < pageEnd; i++) {
                DeathRecord d = deaths.get(i);
                int cardY = startLogY + (i - pageStart) * (logH + 4);
                boolean cardHovered = mouseX >= startX + 95 && mouseX < startX + panelW - 10 && mouseY >= cardY && mouseY < cardY + logH;

                // Draw list item card
                context.method_25294(startX + 95, cardY, startX + panelW - 10, cardY + logH, cardHovered ? 0xFF27272C : 0xFF1F1F23);
                context.method_25294(startX + 95, cardY, startX + 96, cardY + logH, 0xFF4B5563); // accent bar left

                context.method_51433(this.field_22793, d.getCauseOfDeath(), startX + 102, cardY + 4, 0xFFFFFFFF, false);

                // Example: "minecraft:the_nether" becomes "the nether", and the next line
                // capitalizes the first letter to give "The nether".
                String dimClean = d.getDimension().replace("minecraft:", "").replace("_", " ");
                dimClean = dimClean.substring(0, 1).toUpperCase() + dimClean.substring(1);
                // %.0f rounds each coordinate to a whole number for the card. The heatmap tooltip
                // uses one decimal place instead.
                String coordsStr = String.format("%s @ X: %.0f Y: %.0f Z: %.0f", dimClean, d.getX(), d.getY(), d.getZ());
                context.method_51433(this.field_22793, coordsStr, startX + 102, cardY + 15, 0xFF9CA3AF, false);

                // The date is formatted with the JVM's default time zone and locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dateStr = sdf.format(new Date(d.getTimestamp()));
                context.method_51433(this.field_22793, dateStr, startX + 102, cardY + 25, 0xFF6B7280, false);

                // Delete Button Icon "\u00A7cX"
                int delX = startX + panelW - 24;
                int delY = cardY + 12;
                boolean delHover = mouseX >= delX && mouseX < delX + 10 && mouseY >= delY && mouseY < delY + 10;
                context.method_51433(this.field_22793, "\u00A7cX", delX, delY, delHover ? 0xFFEF4444 : 0xFF9CA3AF, false);

                // The tooltip is shown only when the pointer is left of the delete column, so it
                // does not cover the X while the user aims at it.
                if (cardHovered && mouseX < delX) {
                    List<class_2561> tooltip = new ArrayList<>();
                    tooltip.add(class_2561.method_43470("\u00A7e" + d.getFormattedDeathMessage()));
                    tooltip.add(class_2561.method_43470("\u00A77Biome: \u00A7a" + d.getBiome().replace("minecraft:", "")));
                    tooltip.add(class_2561.method_43470("\u00A77Weather: \u00A7a" + d.getWeather()));
                    tooltip.add(class_2561.method_43470("\u00A77Time of Day: \u00A7a" + d.getTimeOfDayName() + " (" + d.getTimeOfDay() + " ticks)"));
                    tooltip.add(class_2561.method_43470("\u00A77XP Level: \u00A7a" + d.getPlayerLevel()));
                    
                    tooltip.add(class_2561.method_43470("\u00A77Equipped Armor:"));
                    // Armor slots are listed from index 3 down to 0. Indices beyond the list size
                    // and entries whose id is "minecraft:air" are skipped, so a short or empty
                    // armor list just adds nothing under the heading.
                    for (int s = 3; s >= 0; s--) {
                        if (s < d.getArmor().size()) {
                            ItemInfo arm = d.getArmor().get(s);
                            if (!"minecraft:air".equals(arm.getId())) {
                                tooltip.add(class_2561.method_43470("  \u00A77- " + arm.getName() + " (" + arm.getDurabilityPercent() + "% dur)"));
                            }
                        }
                    }
                    // A null main hand and an air main hand are both skipped.
                    if (d.getMainHand() != null && !"minecraft:air".equals(d.getMainHand().getId())) {
                        tooltip.add(class_2561.method_43470("\u00A77Held Main Hand: \u00A7a" + d.getMainHand().getName()));
                    }
                    
                    context.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                }
            }

            // Pagination
            int pagY = startY + panelH - 22;
            context.method_51433(this.field_22793, "Page " + (logPage + 1) + " of " + maxPages, startX + 95, pagY + 2, 0xFF9CA3AF, false);
            
            // Left / Right buttons
            boolean prevHover = mouseX >= startX + panelW - 55 && mouseX < startX + panelW - 35 && mouseY >= pagY && mouseY < pagY + 12;
            boolean nextHover = mouseX >= startX + panelW - 30 && mouseX < startX + panelW - 10 && mouseY >= pagY && mouseY < pagY + 12;
            
            context.method_25294(startX + panelW - 55, pagY, startX + panelW - 35, pagY + 12, prevHover ? 0x44FFFFFF : 0xFF27272A);
            // The arrows are only dimmed at the ends. The click handler separately refuses to move
            // past the first or last page.
            context.method_51433(this.field_22793, "\u25C0", startX + panelW - 51, pagY + 2, logPage > 0 ? 0xFFFFFFFF : 0xFF6B7280, false);
            
            context.method_25294(startX + panelW - 30, pagY, startX + panelW - 10, pagY + 12, nextHover ? 0x44FFFFFF : 0xFF27272A);
            context.method_51433(this.field_22793, "\u25B6", startX + panelW - 24, pagY + 2, logPage < maxPages - 1 ? 0xFFFFFFFF : 0xFF6B7280, false);
        }
    }

    private void renderStatistics(class_332 context, int mouseX, int mouseY) {
        context.method_51433(this.field_22793, "DETAILED STATISTICS", startX + 95, startY + 10, 0xFFFFFFFF, false);
        // Returning early on zero deaths also keeps the later divisions by stats.totalDeaths from
        // running with a zero divisor.
        if (stats.totalDeaths == 0) {
            context.method_25300(this.field_22793, "No data available. Record deaths to view charts.", startX + 95 + (panelW - 105) / 2, startY + panelH / 2, 0xFF9CA3AF);
            return;
        }

        int causeY = startY + 26;
        int barW = panelW - 110;
        int barH = 10;
        context.method_51433(this.field_22793, "Deaths by Cause (Distribution)", startX + 95, causeY, 0xFF9CA3AF, false);
        
        // Draw horizontal stacked bar of causes
        int drawX = startX + 95;
        int chartY = causeY + 10;
        context.method_25294(drawX, chartY, drawX + barW, chartY + barH, 0xFF1F1F23);

        // The four highest counts are kept, largest first. Equal counts keep the map's iteration
        // order, which the stable sort preserves.
        List<Map.Entry<String, Integer>> topCauses = stats.causeCounts.entrySet().stream()
                .sorted((e1, e2) -> Integer.compare(e2.getValue(), e1.getValue()))
                .limit(4)
                .collect(Collectors.toList());

        // Everything outside the top four becomes a single "Other" total. Example: 12 deaths whose
        // top four sum to 10 leave otherCount = 2.
        int otherCount = stats.totalDeaths - topCauses.stream().mapToInt(Map.Entry::getValue).sum();
        int[] colors = {0xFF6366F1, 0xFFEC4899, 0xFF10B981, 0xFFF59E0B, 0xFF6B7280};

        // Accumulating as a double and casting each edge separately keeps segments adjacent
        // without rounding gaps. Example: barW 298, total 10 and counts 5 then 3 give segments 0
        // to 149 and 149 to 238.
        double accumX = 0;
        for (int i = 0; i < topCauses.size(); i++) {
            Map.Entry<String, Integer> entry = topCauses.get(i);
            int count = entry.getValue();
            double segmentW = ((double) count / stats.totalDeaths) * barW;
            context.method_25294(drawX + (int) accumX, chartY, drawX + (int) (accumX + segmentW), chartY + barH, colors[i]);
            accumX += segmentW;
        }
        // Other uses the fifth color, colors[4]. The top four use colors[0..3], which matches the
        // limit(4) above.
        if (otherCount > 0) {
            double segmentW = ((double) otherCount / stats.totalDeaths) * barW;
            context.method_25294(drawX + (int) accumX, chartY, drawX + (int) (accumX + segmentW), chartY + barH, colors[4]);
        }

        // Draw cause legend
        int legY = chartY + 14;
        int legX = startX + 95;
        for (int i = 0; i < topCauses.size(); i++) {
            Map.Entry<String, Integer> entry = topCauses.get(i);
            context.method_25294(legX, legY + 2, legX + 6, legY + 8, colors[i]);
            context.method_51433(this.field_22793, entry.getKey() + " (" + entry.getValue() + ")", legX + 10, legY, 0xFFFFFFFF, false);
            legX += this.field_22793.method_1727(entry.getKey()) + 32;
            if (legX > startX + panelW - 50) { legX = startX + 95; legY += 10; }
        }
        if (otherCount > 0) {
            context.method_25294(legX, legY + 2, legX + 6, legY + 8, colors[4]);
            context.method_51433(this.field_22793, "Other (" + otherCount + ")", legX + 10, legY, 0xFFFFFFFF, false);
        }

        // Dim distribution side by side bars
        int dimY = legY + 20;
        int dimH = 60;
        context.method_51433(this.field_22793, "Deaths by Dimension", startX + 95, dimY, 0xFF9CA3AF, false);
        
        int bY = dimY + 12;
        int bX = startX + 95;
        // The largest of the three counts sets the bar scale. The floor of 1 keeps drawDimBar's
        // division defined when all three are zero.
        int maxDimVal = Math.max(1, Math.max(stats.overworldDeaths, Math.max(stats.netherDeaths, stats.endDeaths)));
        drawDimBar(context, bX, bY, dimH, stats.overworldDeaths, maxDimVal, "Overworld", 0xFF10B981);
        drawDimBar(context, bX + 40, bY, dimH, stats.netherDeaths, maxDimVal, "Nether", 0xFFEF4444);
        drawDimBar(context, bX + 80, bY, dimH, stats.endDeaths, maxDimVal, "End", 0xFF8B5CF6);

        // Dimension risk scores
        int rightX = startX + 225;
        int rightY = dimY;
        context.method_51433(this.field_22793, "Dimension Risk Scores", rightX, rightY, 0xFF9CA3AF, false);
        // Missing dimension keys print as 0.0. Values print through default double-to-string
        // conversion, without rounding.
        context.method_51433(this.field_22793, "Overworld: " + stats.dimensionDangerScores.getOrDefault("minecraft:overworld", 0.0), rightX, rightY + 16, 0xFF10B981, false);
        context.method_51433(this.field_22793, "Nether: " + stats.dimensionDangerScores.getOrDefault("minecraft:the_nether", 0.0), rightX, rightY + 28, 0xFFEF4444, false);
        context.method_51433(this.field_22793, "The End: " + stats.dimensionDangerScores.getOrDefault("minecraft:the_end", 0.0), rightX, rightY + 40, 0xFF8B5CF6, false);
    }

    private void drawDimBar(class_332 context, int x, int y, int h, int val, int maxVal, String label, int color) {
        // The fillable height is h - 12, leaving 12 pixels for the label. Example: h 60, val 3 and
        // maxVal 6 give (3 / 6.0) * 48 = 24 pixels.
        int fillH = (int) ((double) val / maxVal * (h - 12));
        context.method_25294(x + 5, y, x + 25, y + h - 12, 0xFF1F1F23);
        context.method_25294(x + 5, y + h - 12 - fillH, x + 25, y + h - 12, color);
        // The count is centered on x + 15 and drawn 10 pixels above the top of the fill, so it
        // rises with the bar.
        context.method_51433(this.field_22793, String.valueOf(val), x + 15 - this.field_22793.method_1727(String.valueOf(val)) / 2, y + h - 12 - fillH - 10, 0xFFFFFFFF, false);
        // Labels are cut to 4 characters, so "Overworld" shows "Over", "Nether" shows "Neth" and
        // "End" stays whole.
        context.method_51433(this.field_22793, label.substring(0, Math.min(label.length(), 4)), x + 15 - this.field_22793.method_1727(label.substring(0, Math.min(label.length(), 4))) / 2, y + h - 10, 0xFF9CA3AF, false);
    }

    private void renderHeatmap(class_332 context, int mouseX, int mouseY) {
        context.method_51433(this.field_22793, "INTERACTIVE HEATMAP", startX + 95, startY + 10, 0xFFFFFFFF, false);

        // Dimension filter toggles
        int filterX = startX + 225;
        int filterY = startY + 8;
        String[] dims = {"ALL", "OVER", "NETH", "END"};
        for (int i = 0; i < dims.length; i++) {
            // Toggles are 22 by 10 at a 24-pixel stride from startX + 225. The click handler
            // repeats these rectangles.
            int tx = filterX + (i * 24);
            boolean isHover = mouseX >= tx && mouseX < tx + 22 && mouseY >= filterY && mouseY < filterY + 10;
            boolean isSel = heatmapDimFilter.equals(dims[i]);
            context.method_25294(tx, filterY, tx + 22, filterY + 10, isSel ? 0xFF4F46E5 : (isHover ? 0x334F46E5 : 0xFF27272A));
            context.method_51433(this.field_22793, dims[i], tx + (22 - this.field_22793.method_1727(dims[i])) / 2, filterY + 1, 0xFFFFFFFF, false);
        }

        // Map Canvas Area
        int mapX = startX + 95;
        int mapY = startY + 26;
        int mapW = panelW - 105;
        // The canvas ends 34 pixels above the panel bottom, which leaves the search row at panelH
        // - 24 and its label at panelH - 34 clear of the map.
        int mapH = panelH - 60;
        context.method_25294(mapX, mapY, mapX + mapW, mapY + mapH, 0xFF0E0E10); // dark map background

        // Draw coordinate grids
        int step = (int)(40 * heatmapZoom);
        if (step > 0) {
            // The visible world range is the offset plus or minus half the canvas size divided by
            // zoom. Example: mapW 303, zoom 1 and offset 0 give -151.5 to 151.5.
            double mapStartX = heatmapOffsetX - (mapW / 2.0) / heatmapZoom;
            double mapEndX = heatmapOffsetX + (mapW / 2.0) / heatmapZoom;
            // Truncating division rounds to a multiple of 100. Example: 250.7 gives 200; the line
            // at 200 maps left of the canvas and is skipped by the bounds check below.
            int startGridX = (int) mapStartX / 100 * 100;
            // The second bound stops gx before it would overflow past the int range.
            for (int gx = startGridX; gx < mapEndX && gx <= Integer.MAX_VALUE - 100; gx += 100) {
                int screenX = (int)(mapX + mapW / 2.0 + (gx - heatmapOffsetX) * heatmapZoom);
                if (screenX >= mapX && screenX <= mapX + mapW) {
                    context.method_25294(screenX, mapY, screenX + 1, mapY + mapH, 0x1F4B5563);
                    // Coordinate labels are hidden at zoom 0.3 and below, where 100-block lines
                    // are at most 30 pixels apart.
                    if (heatmapZoom > 0.3) {
                        context.method_51433(this.field_22793, String.valueOf(gx), screenX + 2, mapY + 2, 0x339CA3AF, false);
                    }
                }
            }
            // World Z runs down the screen, using the same transform as X with mapH in place of
            // mapW.
            double mapStartY = heatmapOffsetZ - (mapH / 2.0) / heatmapZoom;
            double mapEndY = heatmapOffsetZ + (mapH / 2.0) / heatmapZoom;
            int startGridZ = (int) mapStartY / 100 * 100;
            for (int gz = startGridZ; gz < mapEndY && gz <= Integer.MAX_VALUE - 100; gz += 100) {
                int screenY = (int)(mapY + mapH / 2.0 + (gz - heatmapOffsetZ) * heatmapZoom);
                if (screenY >= mapY && screenY <= mapY + mapH) {
                    context.method_25294(mapX, screenY, mapX + mapW, screenY + 1, 0x1F4B5563);
                    if (heatmapZoom > 0.3) {
                        context.method_51433(this.field_22793, String.valueOf(gz), mapX + 2, screenY + 2, 0x339CA3AF, false);
                    }
                }
            }
        }

        // Draw Death markers
        List<DeathRecord> deaths = DeathAnalytics.deathRepository.getAll();
        if (selectedWorldFilter != null && !selectedWorldFilter.equals("ALL")) {
            deaths = deaths.stream().filter(d -> selectedWorldFilter.equals(d.getWorldId())).collect(Collectors.toList());
        }
        if (!"ALL".equals(heatmapDimFilter)) {
            String filter = heatmapDimFilter;
            deaths = deaths.stream().filter(d -> {
                String dim = d.getDimension();
                if (filter.equals("OVER")) return dim.contains("overworld");
                if (filter.equals("NETH")) return dim.contains("the_nether");
                if (filter.equals("END")) return dim.contains("the_end");
                return true;
            }).collect(Collectors.toList());
        }

        // Calculate danger zone areas overlay if they fall within current bounds
        for (AnalyticsEngine.DangerZone zone : stats.dangerZones) {
            if (!"ALL".equals(heatmapDimFilter)) {
                if (heatmapDimFilter.equals("OVER") && !zone.dimension.contains("overworld")) continue;
                if (heatmapDimFilter.equals("NETH") && !zone.dimension.contains("the_nether")) continue;
                if (heatmapDimFilter.equals("END") && !zone.dimension.contains("the_end")) continue;
            }
            int screenX = (int)(mapX + mapW / 2.0 + (zone.centerX - heatmapOffsetX) * heatmapZoom);
            int screenY = (int)(mapY + mapH / 2.0 + (zone.centerZ - heatmapOffsetZ) * heatmapZoom);
            
            // The radius is read from the saved settings, not from the temporary fields, so +/-
            // changes appear on the map only after Save.
            int radiusSetting = DeathAnalytics.settingsRepository.getSettings().getRadiusForDimension(zone.dimension);
            int radScreen = (int)(radiusSetting * heatmapZoom);
            
            // A zone is drawn if its radius-expanded box touches the canvas, so a zone whose
            // center is off-screen can still show its arms.
            if (screenX + radScreen >= mapX && screenX - radScreen <= mapX + mapW &&
                screenY + radScreen >= mapY && screenY - radScreen <= mapY + mapH) {
                
                // Danger zone cross marker, clipped to the map area
                context.method_25294(Math.max(mapX, screenX - radScreen), Math.max(mapY, screenY - 1), Math.min(mapX + mapW, screenX + radScreen), Math.min(mapY + mapH, screenY + 1), 0x33EF4444);
                context.method_25294(Math.max(mapX, screenX - 1), Math.max(mapY, screenY - radScreen), Math.min(mapX + mapW, screenX + 1), Math.min(mapY + mapH, screenY + radScreen), 0x33EF4444);
            }
        }

        // Draw individual death coordinates markers
        DeathRecord hoveredDeath = null;
        for (DeathRecord d : deaths) {
            int screenX = (int)(mapX + mapW / 2.0 + (d.getX() - heatmapOffsetX) * heatmapZoom);
            int screenY = (int)(mapY + mapH / 2.0 + (d.getZ() - heatmapOffsetZ) * heatmapZoom);
            
            // Markers outside the canvas are neither drawn nor hoverable.
            if (screenX >= mapX && screenX <= mapX + mapW && screenY >= mapY && screenY <= mapY + mapH) {
                // draw soft red glowing dot marker
                context.method_25294(screenX - 2, screenY - 2, screenX + 3, screenY + 3, 0x44EF4444);
                context.method_25294(screenX - 1, screenY - 1, screenX + 2, screenY + 2, 0xFFEF4444);
                
                // The hover window is plus or minus 3 pixels around the marker center, slightly
                // larger than the 5-pixel glow.
                if (mouseX >= screenX - 3 && mouseX <= screenX + 3 && mouseY >= screenY - 3 && mouseY <= screenY + 3) {
                    hoveredDeath = d;
                }
            }
        }

        // Coordinate Search / GoTo UI elements bottom
        int searchY = startY + panelH - 24;
        context.method_51433(this.field_22793, "Search Coords:", startX + 95, searchY - 10, 0xFF9CA3AF, false);
        heatmapSearchX.method_25394(context, mouseX, mouseY, 0);
        heatmapSearchZ.method_25394(context, mouseX, mouseY, 0);

        // "Go" Button
        int btnX = startX + 185;
        boolean goHover = mouseX >= btnX && mouseX < btnX + 22 && mouseY >= searchY && mouseY < searchY + 14;
        context.method_25294(btnX, searchY, btnX + 22, searchY + 14, goHover ? 0xFF4F46E5 : 0xFF27272A);
        context.method_51433(this.field_22793, "Go", btnX + 5, searchY + 3, 0xFFFFFFFF, false);

        // The hint is placed 180 pixels left of the canvas's right edge, on the search row.
        context.method_51433(this.field_22793, "Drag to pan / Scroll wheel to zoom", startX + 95 + mapW - 180, searchY + 3, 0xFF6B7280, false);

        // The tooltip is drawn after all markers and controls so it covers them. The world
        // dropdown, drawn later in the frame, still covers the tooltip.
        if (hoveredDeath != null) {
            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(class_2561.method_43470("\u00A7c" + hoveredDeath.getCauseOfDeath()));
            tooltip.add(class_2561.method_43470(String.format("\u00A77Coords: \u00A7aX: %.1f Z: %.1f", hoveredDeath.getX(), hoveredDeath.getZ())));
            tooltip.add(class_2561.method_43470("\u00A77Dimension: \u00A7a" + hoveredDeath.getDimension().replace("minecraft:", "")));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tooltip.add(class_2561.method_43470("\u00A77Date: \u00A7a" + sdf.format(new Date(hoveredDeath.getTimestamp()))));
            context.method_51434(this.field_22793, tooltip, mouseX, mouseY);
        }
    }

    private void renderAchievements(class_332 context, int mouseX, int mouseY) {
        context.method_51433(this.field_22793, "ACHIEVEMENTS", startX + 95, startY + 10, 0xFFFFFFFF, false);
        // Achievements are evaluated from the current stats on every frame, so they follow the
        // world filter.
        List<AchievementProgress> progress = AchievementManager.evaluateAll(stats);
        
        int startYOffset = startY + 26;
        int cardH = 22;
        // Only as many 26-pixel rows as fit are drawn. Example: panelH 230 gives (230 - 35) / 26 =
        // 7 rows.
        for (int i = 0; i < Math.min(progress.size(), (panelH - 35) / (cardH + 4)); i++) {
            AchievementProgress p = progress.get(i);
            int cardY = startYOffset + i * (cardH + 4);
            context.method_25294(startX + 95, cardY, startX + panelW - 10, cardY + cardH, p.isUnlocked() ? 0xFF1F2937 : 0xFF111827);
            context.method_25294(startX + 95, cardY, startX + 96, cardY + cardH, p.isUnlocked() ? 0xFF10B981 : 0xFF4B5563);

            context.method_51433(this.field_22793, p.getDefinition().getName(), startX + 102, cardY + 3, p.isUnlocked() ? 0xFFFFFFFF : 0xFF9CA3AF, false);
            context.method_51433(this.field_22793, p.getDefinition().getDescription(), startX + 102, cardY + 12, 0xFF9CA3AF, false);

            String pctStr = p.getProgressString();
            // The progress text is right-aligned 15 pixels from the panel edge by subtracting its
            // measured width.
            context.method_51433(this.field_22793, pctStr, startX + panelW - 15 - this.field_22793.method_1727(pctStr), cardY + 7, p.isUnlocked() ? 0xFF10B981 : 0xFF9CA3AF, false);
        }
    }

    private void renderSettings(class_332 context, int mouseX, int mouseY) {
        context.method_51433(this.field_22793, "SETTINGS & DATA EXPORTS", startX + 95, startY + 10, 0xFFFFFFFF, false);

        // Notifications Toggle
        int itemY = startY + 28;
        // The toggle spans startX + 95 to +160 at startY + 28. The click handler tests the same
        // box.
        boolean notifHover = mouseX >= startX + 95 && mouseX < startX + 160 && mouseY >= itemY && mouseY < itemY + 12;
        context.method_25294(startX + 95, itemY, startX + 160, itemY + 12, notifHover ? 0x44FFFFFF : 0xFF27272A);
        context.method_51433(this.field_22793, tempShowNotifications ? "Notifications: ON" : "Notifications: OFF", startX + 99, itemY + 2, 0xFFFFFFFF, false);

        // Radius Settings
        itemY += 20;
        context.method_51433(this.field_22793, "Danger Zone Radii (Blocks):", startX + 95, itemY, 0xFF9CA3AF, false);
        itemY += 12;
        drawRadiusControl(context, startX + 95, itemY, "Overworld", tempRadiusOverworld, mouseX, mouseY, val -> tempRadiusOverworld = val);
        itemY += 16;
        drawRadiusControl(context, startX + 95, itemY, "Nether", tempRadiusNether, mouseX, mouseY, val -> tempRadiusNether = val);
        itemY += 16;
        drawRadiusControl(context, startX + 95, itemY, "End", tempRadiusEnd, mouseX, mouseY, val -> tempRadiusEnd = val);

        // Save settings / Export Buttons
        int saveY = startY + panelH - 24;
        boolean saveHover = mouseX >= startX + 95 && mouseX < startX + 160 && mouseY >= saveY && mouseY < saveY + 14;
        context.method_25294(startX + 95, saveY, startX + 160, saveY + 14, saveHover ? 0xFF10B981 : 0xFF047857);
        // The x passed here is the button's center (95 + 32 for a 65-pixel button), since this
        // call centers its text on x.
        context.method_25300(this.field_22793, "Save Settings", startX + 95 + 32, saveY + 3, 0xFFFFFFFF);

        int csvX = startX + 170;
        boolean csvHover = mouseX >= csvX && mouseX < csvX + 75 && mouseY >= saveY && mouseY < saveY + 14;
        context.method_25294(csvX, saveY, csvX + 75, saveY + 14, csvHover ? 0xFF3B82F6 : 0xFF1D4ED8);
        context.method_25300(this.field_22793, "Export CSV", csvX + 37, saveY + 3, 0xFFFFFFFF);

        int jsonX = csvX + 80;
        boolean jsonHover = mouseX >= jsonX && mouseX < jsonX + 75 && mouseY >= saveY && mouseY < saveY + 14;
        context.method_25294(jsonX, saveY, jsonX + 75, saveY + 14, jsonHover ? 0xFF3B82F6 : 0xFF1D4ED8);
        context.method_25300(this.field_22793, "Export JSON", jsonX + 37, saveY + 3, 0xFFFFFFFF);
    }

    /**
     * Draws one radius row, with the value text on the left and 14 by 10 minus and plus buttons at
     * x + 120 and x + 140. handleRadiusClicks uses the same offsets to test clicks.
     */
    private void drawRadiusControl(class_332 context, int x, int y, String label, int radius, int mouseX, int mouseY, RadiusSetter setter) {
        context.method_51433(this.field_22793, label + ": " + radius + " blk", x, y + 2, 0xFFFFFFFF, false);
        
        int btnMinusX = x + 120;
        int btnPlusX = x + 140;
        boolean minusHover = mouseX >= btnMinusX && mouseX < btnMinusX + 14 && mouseY >= y && mouseY < y + 10;
        boolean plusHover = mouseX >= btnPlusX && mouseX < btnPlusX + 14 && mouseY >= y && mouseY < y + 10;
        
        context.method_25294(btnMinusX, y, btnMinusX + 14, y + 10, minusHover ? 0x44FFFFFF : 0xFF27272A);
        context.method_51433(this.field_22793, "-", btnMinusX + 5, y + 1, 0xFFFFFFFF, false);
        
        context.method_25294(btnPlusX, y, btnPlusX + 14, y + 10, plusHover ? 0x44FFFFFF : 0xFF27272A);
        context.method_51433(this.field_22793, "+", btnPlusX + 4, y + 1, 0xFFFFFFFF, false);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // While the list is open, every click is consumed. A click on an item selects it, and a
        // click anywhere else only closes the list without reaching the tabs or content.
        if (worldDropdownOpen) {
            int dropX = startX + panelW - 105;
            // The list top is the trigger's bottom (startY + 8 + 12), which matches item placement
            // in renderWorldDropdown.
            int dropY = startY + 8 + 12;
            int itemH = 12;
            for (int i = 0; i < worldList.size(); i++) {
                int iy = dropY + i * itemH;
                if (mouseX >= dropX && mouseX < dropX + 95 && mouseY >= iy && mouseY < iy + itemH) {
                    // A selection recomputes stats for the new world and returns the log to page
                    // 0, since the filtered list may be shorter.
                    selectedWorldFilter = worldList.get(i);
                    updateStats();
                    worldDropdownOpen = false;
                    logPage = 0;
                    return true;
                }
            }
            worldDropdownOpen = false;
            return true;
        }

        // Dropdown open trigger
        int dropX = startX + panelW - 105;
        int dropY = startY + 8;
        if (mouseX >= dropX && mouseX < dropX + 95 && mouseY >= dropY && mouseY < dropY + 12) {
            // Clicking the trigger toggles the list open.
            worldDropdownOpen = !worldDropdownOpen;
            return true;
        }

        // Tabs click
        int tabH = 22;
        for (int i = 0; i < Tab.values().length; i++) {
            int ty = startY + 15 + i * tabH;
            // This uses the same row geometry as renderSidebar, so a click in row i selects
            // Tab.values()[i].
            if (mouseX >= startX + 5 && mouseX < startX + 80 && mouseY >= ty && mouseY < ty + tabH) {
                activeTab = Tab.values()[i];
                return true;
            }
        }

        // Content inner clicks
        if (activeTab == Tab.DEATH_LOG) {
            int tabX = startX + 205;
            int tabY = startY + 30;
            int tabW = 30;
            String[] dims = {"ALL", "OVER", "NETH", "END"};
            for (int i = 0; i < dims.length; i++) {
                int tx = tabX + i * (tabW + 2);
                if (mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + 14) {
                    logDimFilter = dims[i];
                    logPage = 0;
                    return true;
                }
            }

            // Delete record button; the list is filtered the same way as the rendered log
            List<DeathRecord> deaths = DeathAnalytics.deathRepository.getAll();
            if (selectedWorldFilter != null && !selectedWorldFilter.equals("ALL")) {
                deaths = deaths.stream().filter(d -> selectedWorldFilter.equals(d.getWorldId())).collect(Collectors.toList());
            }
            String query = searchBox.method_1882().toLowerCase();
            if (!query.isEmpty()) {
                deaths = deaths.stream().filter(d -> d.getCauseOfDeath().toLowerCase().contains(query) ||
                                                     d.getFormattedDeathMessage().toLowerCase().contains(query) ||
                                                     d.getBiome().toLowerCase().contains(query))
                               .collect(Collectors.toList());
            }
            if (!"ALL".equals(logDimFilter)) {
                String filter = logDimFilter;
                deaths = deaths.stream().filter(d -> {
                    String dim = d.getDimension();
                    if (filter.equals("OVER")) return dim.contains("overworld");
                    if (filter.equals("NETH")) return dim.contains("the_nether");
                    if (filter.equals("END")) return dim.contains("the_end");
                    return true;
                }).collect(Collectors.toList());
            }
            deaths.sort((d1, d2) -> Long.compare(d2.getTimestamp(), d1.getTimestamp()));
            
            int startLogY = startY + 48;
            int logH = 36;
            int pageStart = logPage * DEATHS_PER_PAGE;
            int pageEnd = Math.min(pageStart + DEATHS_PER_PAGE, deaths.size());
            // Only rows on the current page are tested, at the card positions renderDeathLog uses.
            for (int i = pageStart; i < pageEnd; i++) {
                int cardY = startLogY + (i - pageStart) * (logH + 4);
                int delX = startX + panelW - 24;
                int delY = cardY + 12;
                if (mouseX >= delX && mouseX < delX + 10 && mouseY >= delY && mouseY < delY + 10) {
                    DeathRecord d = deaths.get(i);
                    // The record is deleted, the cache entry for that record's world is
                    // invalidated, and stats are recomputed, so the dashboard and charts reflect
                    // the removal on the next frame.
                    DeathAnalytics.deathRepository.delete(d.getId());
                    AnalyticsCache.invalidate(d.getWorldId());
                    updateStats();
                    return true;
                }
            }

            // Paging controls
            int pagY = startY + panelH - 22;
            int maxPages = (int) Math.ceil(deaths.size() / (double) DEATHS_PER_PAGE);
            // Paging clicks are consumed even at the first or last page, where they leave logPage
            // unchanged. maxPages comes from the list rebuilt above.
            if (mouseX >= startX + panelW - 55 && mouseX < startX + panelW - 35 && mouseY >= pagY && mouseY < pagY + 12) {
                if (logPage > 0) logPage--;
                return true;
            }
            if (mouseX >= startX + panelW - 30 && mouseX < startX + panelW - 10 && mouseY >= pagY && mouseY < pagY + 12) {
                if (logPage < maxPages - 1) logPage++;
                return true;
            }
        } else if (activeTab == Tab.HEATMAP) {
            // Check map interactive coordinates start panning
            int mapX = startX + 95;
            int mapY = startY + 26;
            int mapW = panelW - 105;
            int mapH = panelH - 60;
            // A press inside the canvas starts panning but does not return. The same press then
            // goes on to the filter, Go and superclass checks.
            if (mouseX >= mapX && mouseX < mapX + mapW && mouseY >= mapY && mouseY < mapY + mapH) {
                isPanning = true;
                lastMouseX = mouseX;
                lastMouseY = mouseY;
            }

            // Check dimension filter toggles
            int filterX = startX + 225;
            int filterY = startY + 8;
            String[] dims = {"ALL", "OVER", "NETH", "END"};
            for (int i = 0; i < dims.length; i++) {
                int tx = filterX + (i * 24);
                if (mouseX >= tx && mouseX < tx + 22 && mouseY >= filterY && mouseY < filterY + 10) {
                    heatmapDimFilter = dims[i];
                    return true;
                }
            }

            // Check search GoTo coord trigger
            int btnX = startX + 185;
            int searchY = startY + panelH - 24;
            if (mouseX >= btnX && mouseX < btnX + 22 && mouseY >= searchY && mouseY < searchY + 14) {
                // Both boxes are parsed before either offset is assigned, so a bad value in either
                // one leaves the view unchanged. Example: "100" and "abc" throws on Z and neither
                // offset moves.
                try {
                    double targetX = Double.parseDouble(heatmapSearchX.method_1882());
                    double targetZ = Double.parseDouble(heatmapSearchZ.method_1882());
                    heatmapOffsetX = targetX;
                    heatmapOffsetZ = targetZ;
                } catch (NumberFormatException ignored) {
                }
                // The Go click is consumed whether or not parsing succeeded.
                return true;
            }
        } else if (activeTab == Tab.SETTINGS) {
            int itemY = startY + 28;
            if (mouseX >= startX + 95 && mouseX < startX + 160 && mouseY >= itemY && mouseY < itemY + 12) {
                tempShowNotifications = !tempShowNotifications;
                return true;
            }
            
            // 20 + 12 places this at the first radius row drawn by renderSettings.
            itemY += 32;
            handleRadiusClicks(startX + 95, itemY, tempRadiusOverworld, val -> tempRadiusOverworld = val, mouseX, mouseY);
            itemY += 16;
            handleRadiusClicks(startX + 95, itemY, tempRadiusNether, val -> tempRadiusNether = val, mouseX, mouseY);
            itemY += 16;
            handleRadiusClicks(startX + 95, itemY, tempRadiusEnd, val -> tempRadiusEnd = val, mouseX, mouseY);

            // Save button
            int saveY = startY + panelH - 24;
            if (mouseX >= startX + 95 && mouseX < startX + 160 && mouseY >= saveY && mouseY < saveY + 14) {
                // The temporary values are copied into the ModSettings object and saved. The cache
                // is then cleared for every world, since radii feed the danger-zone analysis, and
                // stats are recomputed.
                ModSettings settings = DeathAnalytics.settingsRepository.getSettings();
                settings.setShowNotifications(tempShowNotifications);
                settings.setHeatmapRadiusOverworld(tempRadiusOverworld);
                settings.setHeatmapRadiusNether(tempRadiusNether);
                settings.setHeatmapRadiusEnd(tempRadiusEnd);
                DeathAnalytics.settingsRepository.save(settings);
                
                // Clear cached analytics and recompute with the new settings
                AnalyticsCache.clear();
                updateStats();
                // The "Settings saved." confirmation is shown through the client.
                class_310.method_1551().field_1705.method_1743().method_1812(class_2561.method_43470("\u00A77[\u00A7cDeath Analytics\u00A77] \u00A7aSettings saved."));
                return true;
            }

            // Export CSV
            int csvX = startX + 170;
            if (mouseX >= csvX && mouseX < csvX + 75 && mouseY >= saveY && mouseY < saveY + 14) {
                try {
                    // Exports go to deathanalytics/exports under the Fabric config directory,
                    // which is created on first use. Names carry System.currentTimeMillis() so
                    // repeated exports do not share a name.
                    File exportsDir = FabricLoader.getInstance().getConfigDir().resolve("deathanalytics").resolve("exports").toFile();
                    if (!exportsDir.exists()) exportsDir.mkdirs();
                    File exportFile = new File(exportsDir, "deaths_export_" + System.currentTimeMillis() + ".csv");
                    DeathAnalytics.deathRepository.exportToCsv(exportFile);
                    class_310.method_1551().field_1705.method_1743().method_1812(class_2561.method_43470("\u00A77[\u00A7cDeath Analytics\u00A77] \u00A7aCSV exported to: " + exportFile.getName()));
                } catch (Exception e) {
                    DeathAnalytics.LOGGER.error("Failed to export CSV", e);
                }
                return true;
            }

            // Export JSON
            int jsonX = csvX + 80;
            if (mouseX >= jsonX && mouseX < jsonX + 75 && mouseY >= saveY && mouseY < saveY + 14) {
                try {
                    File exportsDir = FabricLoader.getInstance().getConfigDir().resolve("deathanalytics").resolve("exports").toFile();
                    if (!exportsDir.exists()) exportsDir.mkdirs();
                    File exportFile = new File(exportsDir, "deaths_export_" + System.currentTimeMillis() + ".json");
                    DeathAnalytics.deathRepository.exportToJson(exportFile);
                    class_310.method_1551().field_1705.method_1743().method_1812(class_2561.method_43470("\u00A77[\u00A7cDeath Analytics\u00A77] \u00A7aJSON exported to: " + exportFile.getName()));
                } catch (Exception e) {
                    DeathAnalytics.LOGGER.error("Failed to export JSON", e);
                }
                return true;
            }
        }

        // Clicks that no branch handled fall through to the superclass, which is the path the
        // registered text boxes are reached by.
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Each button moves the value by 10 within 10 to 200. Example: 15 minus gives max(10, 5) = 10,
     * and 195 plus gives min(200, 205) = 200. The two boxes do not overlap, so a click changes the
     * value at most once.
     */
    private void handleRadiusClicks(int x, int y, int currentVal, RadiusSetter setter, double mouseX, double mouseY) {
        int btnMinusX = x + 120;
        int btnPlusX = x + 140;
        if (mouseX >= btnMinusX && mouseX < btnMinusX + 14 && mouseY >= y && mouseY < y + 10) {
            setter.set(Math.max(10, currentVal - 10));
        }
        if (mouseX >= btnPlusX && mouseX < btnPlusX + 14 && mouseY >= y && mouseY < y + 10) {
            setter.set(Math.min(200, currentVal + 10));
        }
    }

    @Environment(EnvType.CLIENT)
    @FunctionalInterface
    private interface RadiusSetter {
        void set(int radius);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any release ends panning, even if it happens outside the map or on another tab.
        isPanning = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (activeTab == Tab.HEATMAP && isPanning) {
            // Pixel deltas are divided by zoom to get blocks, and subtracting them makes the map
            // follow the pointer. Example: dragging 20 pixels right at zoom 2 lowers
            // heatmapOffsetX by 10 blocks.
            heatmapOffsetX -= (mouseX - lastMouseX) / heatmapZoom;
            heatmapOffsetZ -= (mouseY - lastMouseY) / heatmapZoom;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (activeTab == Tab.HEATMAP) {
            // Each notch multiplies or divides zoom by 1.25, for example 1 to 1.25 to 1.5625. The
            // horizontal amount is ignored.
            if (verticalAmount > 0) {
                heatmapZoom *= 1.25;
            } else if (verticalAmount < 0) {
                heatmapZoom /= 1.25;
            }
            // After clamping, zoom stays between 0.1 and 10. On the heatmap tab, every scroll
            // event is consumed, including one with zero vertical amount.
            heatmapZoom = Math.max(0.1, Math.min(10.0, heatmapZoom));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Each text box of the shown tab is offered the key in turn, and the first one to consume
        // it stops the rest. A hidden box can still take focus from a click, but gets no keys.
        if (activeTab == Tab.DEATH_LOG && searchBox.method_25404(keyCode, scanCode, modifiers)) return true;
        if (activeTab == Tab.HEATMAP && heatmapSearchX.method_25404(keyCode, scanCode, modifiers)) return true;
        if (activeTab == Tab.HEATMAP && heatmapSearchZ.method_25404(keyCode, scanCode, modifiers)) return true;
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // Typed characters follow the same tab-gated order as key presses: the search box on the
        // log tab, X and then Z on the heatmap tab.
        if (activeTab == Tab.DEATH_LOG && searchBox.method_25400(codePoint, modifiers)) return true;
        if (activeTab == Tab.HEATMAP && heatmapSearchX.method_25400(codePoint, modifiers)) return true;
        if (activeTab == Tab.HEATMAP && heatmapSearchZ.method_25400(codePoint, modifiers)) return true;
        return super.method_25400(codePoint, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

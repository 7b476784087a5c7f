/*
 * Mod entry point for the shared storage layer: onInitialize builds the JSON-backed settings,
 * death and session repositories and publishes them in static fields that the analytics code reads
 * directly.
 */
package com.bellanex.analytics;

import com.bellanex.analytics.database.JsonDeathRepository;
import com.bellanex.analytics.database.JsonSessionRepository;
import com.bellanex.analytics.database.JsonSettingsRepository;
import com.bellanex.analytics.repository.DeathRepository;
import com.bellanex.analytics.repository.SessionRepository;
import com.bellanex.analytics.repository.SettingsRepository;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeathAnalytics implements ModInitializer {
    public static final String MOD_ID = "death-analytics";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * These fields stay null until onInitialize runs, and AnalyticsEngine dereferences all three,
     * so stats cannot be computed before initialization.
     */
    public static DeathRepository deathRepository;
    public static SessionRepository sessionRepository;
    public static SettingsRepository settingsRepository;

    @Override
    public void onInitialize() {
        LOGGER.info("[Death Analytics] Initializing common storage...");
        
        // Initialize JSON Repositories
        settingsRepository = new JsonSettingsRepository();
        deathRepository = new JsonDeathRepository();
        sessionRepository = new JsonSessionRepository();
    }
}

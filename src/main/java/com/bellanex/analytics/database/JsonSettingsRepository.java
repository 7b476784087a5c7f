/*
 * Holds one ModSettings object loaded from settings.json in the deathanalytics config folder and
 * writes it back on save, creating the file with defaults when it is absent. None of its methods
 * are synchronized.
 */
package com.bellanex.analytics.database;

import com.bellanex.analytics.DeathAnalytics;
import com.bellanex.analytics.model.ModSettings;
import com.bellanex.analytics.repository.SettingsRepository;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;

import net.fabricmc.loader.api.FabricLoader;

public class JsonSettingsRepository implements SettingsRepository {
    private final File settingsFile;
    private final File backupDir;
    private final Gson gson;
    private ModSettings settings;

    public JsonSettingsRepository() {
        File configDir = FabricLoader.getInstance().getConfigDir().resolve("deathanalytics").toFile();
        this.settingsFile = new File(configDir, "settings.json");
        this.backupDir = new File(configDir, "backups");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        reload();
    }

    @Override
    public ModSettings getSettings() {
        // Defaults are created lazily and kept, so later calls return the same instance until save
        // or reload replaces it.
        if (settings == null) {
            settings = new ModSettings();
        }
        return settings;
    }

    @Override
    public void save(ModSettings settings) {
        // Stored before writing, so the passed object becomes current even when the write fails
        // and is only logged.
        this.settings = settings;
        try {
            SafeJsonWriter.createBackup(settingsFile, backupDir);
            String json = gson.toJson(settings);
            SafeJsonWriter.writeSafe(settingsFile, json);
        } catch (IOException e) {
            DeathAnalytics.LOGGER.error("Failed to save settings.json", e);
        }
    }

    @Override
    public void reload() {
        if (!settingsFile.exists()) {
            // A missing file is filled at once by writing the defaults, so the first run creates
            // settings.json.
            this.settings = new ModSettings();
            save(this.settings);
            return;
        }

        try {
            String content = SafeJsonWriter.readWithFallback(settingsFile, backupDir);
            // A null read result keeps whatever was held before; on first construction that is
            // null, and the check below then supplies defaults.
            if (content != null) {
                this.settings = gson.fromJson(content, ModSettings.class);
            }
        } catch (Exception e) {
            DeathAnalytics.LOGGER.error("Failed to load settings.json, resetting to defaults", e);
            this.settings = new ModSettings();
        }

        if (this.settings == null) {
            this.settings = new ModSettings();
        }
    }
}

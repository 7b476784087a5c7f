/*
 * Declares getting, saving and reloading the ModSettings object.
 */
package com.bellanex.analytics.repository;

import com.bellanex.analytics.model.ModSettings;

public interface SettingsRepository {
    ModSettings getSettings();
    void save(ModSettings settings);
    void reload();
}

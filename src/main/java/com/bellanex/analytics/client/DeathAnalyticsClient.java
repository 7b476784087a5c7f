/*
 * Tracks playtime sessions per world on the client and opens the analytics screen from a key
 * binding. JOIN stores the world id in activeWorldId and then does one of three things: it resumes
 * the temp session left for the same world, closes a leftover one from another world and starts
 * fresh, or starts fresh outright. While activeWorldId is set, the tick callback autosaves every
 * 1200 ticks. DISCONNECT finishes the active session and clears both the temp session and
 * activeWorldId. All three callbacks share the static fields.
 */
package com.bellanex.analytics.client;

import com.bellanex.analytics.DeathAnalytics;
import com.bellanex.analytics.analytics.AnalyticsCache;
import com.bellanex.analytics.client.analytics.DeathRecorder;
import com.bellanex.analytics.client.gui.DeathAnalyticsScreen;
import com.bellanex.analytics.model.SessionState;

import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class DeathAnalyticsClient implements ClientModInitializer {
    /**
     * Kept static so the tick callback can poll the binding that onInitializeClient registers.
     */
    private static class_304 openUiKey;
    /**
     * Reset on every join and after every save, so the first autosave comes 1200 ticks after
     * joining.
     */
    private static int sessionSaveTicks = 0;
    /**
     * Null while not connected; a non-null value turns on tick counting and the disconnect
     * cleanup.
     */
    private static String activeWorldId = null;

    @Override
    public void onInitializeClient() {
        // Register custom keybinding, J (74) by default
        openUiKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.deathanalytics.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_J,
                "category.deathanalytics"
        ));

        // End Client Tick Callback
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null) return;

            // Open GUI on key press
            while (openUiKey.method_1436()) {
                client.method_1507(new DeathAnalyticsScreen());
            }

            // Periodically save active playtime session
            if (activeWorldId != null) {
                sessionSaveTicks++;
                if (sessionSaveTicks >= 1200) { // Every 60 seconds
                    sessionSaveTicks = 0;
                    autosaveSession();
                }
            }
        });

        // Listen for join world events
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // JOIN and DISCONNECT both hand their work to client.execute, so the static fields and
            // the repository are updated from the same task path.
            client.execute(() -> {
                String worldId = DeathRecorder.getWorldId(client);
                activeWorldId = worldId;
                sessionSaveTicks = 0;
                long now = System.currentTimeMillis();

                // Recovery check
                SessionState recovered = DeathAnalytics.sessionRepository.getTempSession();
                if (recovered != null) {
                    // A temp session means the last run never reached DISCONNECT; the world id
                    // decides whether to resume it or close it.
                    if (worldId.equals(recovered.getWorldId())) {
                        // Resume active session
                        DeathAnalytics.LOGGER.info("[Death Analytics] Recovered unfinished session for world: " + worldId);
                        recovered.setActive(true);
                        recovered.setLastUpdateTime(now);
                        // It is written to both stores, as startNewSession does, so the repository
                        // copy and the recovery copy agree.
                        DeathAnalytics.sessionRepository.save(recovered);
                        DeathAnalytics.sessionRepository.saveTempSession(recovered);
                    } else {
                        // End old session left over from a different world
                        recovered.setActive(false);
                        recovered.updateDuration(now);
                        DeathAnalytics.sessionRepository.save(recovered);
                        DeathAnalytics.sessionRepository.clearTempSession();
                        // Start fresh
                        startNewSession(worldId, now);
                    }
                } else {
                    // No temp session exists, create new session
                    startNewSession(worldId, now);
                }
            });
        });

        // Listen for disconnect events
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            client.execute(() -> {
                if (activeWorldId != null) {
                    long now = System.currentTimeMillis();
                    SessionState activeSession = DeathAnalytics.sessionRepository.getActiveSession(activeWorldId);
                    if (activeSession != null) {
                        // The duration is brought up to now while the session is still active,
                        // since updateDuration does nothing on an inactive one.
                        activeSession.updateDuration(now);
                        activeSession.setActive(false);
                        DeathAnalytics.sessionRepository.save(activeSession);
                    }
                    // Cleared even when no active session was found, so the next JOIN finds
                    // nothing to recover.
                    DeathAnalytics.sessionRepository.clearTempSession();
                    activeWorldId = null;
                }
            });
        });
    }

    /**
     * Seeds the new session's streak from the world's last finished session before saving it to
     * both stores.
     */
    private void startNewSession(String worldId, long startTime) {
        SessionState newSession = new SessionState(
                UUID.randomUUID().toString(),
                worldId,
                startTime
        );
        // Calculate previous survival streak for this world
        long lastStreak = getLatestSurvivalStreak(worldId);
        // For example, a last finished session holding 300 seconds starts this one at 300; a world
        // with no finished sessions starts at 0.
        newSession.setCurrentSurvivalStreakSeconds(lastStreak);

        DeathAnalytics.sessionRepository.save(newSession);
        DeathAnalytics.sessionRepository.saveTempSession(newSession);
        DeathAnalytics.LOGGER.info("[Death Analytics] Started new session for world: " + worldId);
    }

    /**
     * Keeps the stored duration at most about one autosave interval behind if the game stops
     * without DISCONNECT.
     */
    private void autosaveSession() {
        if (activeWorldId == null) return;
        SessionState activeSession = DeathAnalytics.sessionRepository.getActiveSession(activeWorldId);
        if (activeSession != null) {
            activeSession.updateDuration(System.currentTimeMillis());
            DeathAnalytics.sessionRepository.save(activeSession);
            DeathAnalytics.sessionRepository.saveTempSession(activeSession);
            // The world's playtime and streak have grown, so its cached stats are dropped.
            AnalyticsCache.invalidate(activeWorldId);
        }
    }

    /**
     * Ignores active sessions and takes the one with the latest start time; returns 0 when none
     * remain.
     */
    private long getLatestSurvivalStreak(String worldId) {
        return DeathAnalytics.sessionRepository.getByWorld(worldId).stream()
                .filter(s -> !s.isActive())
                .max((s1, s2) -> Long.compare(s1.getStartTime(), s2.getStartTime()))
                .map(SessionState::getCurrentSurvivalStreakSeconds)
                .orElse(0L);
    }
}

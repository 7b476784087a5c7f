/*
 * Tracks one play session in a world: its start time, last update time, accumulated active
 * playtime, deaths, and current survival streak. A new session starts active with all counters at
 * zero. updateDuration adds elapsed whole seconds to both playtime and streak while the session is
 * active. Deaths, the streak and the active flag are changed only through the setters and
 * incrementDeaths.
 */
package com.bellanex.analytics.model;

public class SessionState {
    private final String id;
    private final String worldId;
    private final long startTime;
    private long lastUpdateTime;
    private long activePlaytimeSeconds;
    private int deathsInSession;
    private long currentSurvivalStreakSeconds;
    private boolean active;

    public SessionState(String id, String worldId, long startTime) {
        this.id = id;
        this.worldId = worldId;
        this.startTime = startTime;
        // Starting lastUpdateTime at startTime makes the first updateDuration measure from the
        // session's start.
        this.lastUpdateTime = startTime;
        this.activePlaytimeSeconds = 0;
        this.deathsInSession = 0;
        this.currentSurvivalStreakSeconds = 0;
        this.active = true;
    }

    public String getId() { return id; }
    public String getWorldId() { return worldId; }
    public long getStartTime() { return startTime; }
    public long getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(long lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public long getActivePlaytimeSeconds() { return activePlaytimeSeconds; }
    public void setActivePlaytimeSeconds(long activePlaytimeSeconds) { this.activePlaytimeSeconds = activePlaytimeSeconds; }
    public int getDeathsInSession() { return deathsInSession; }
    public void setDeathsInSession(int deathsInSession) { this.deathsInSession = deathsInSession; }
    public void incrementDeaths() { this.deathsInSession++; }
    public long getCurrentSurvivalStreakSeconds() { return currentSurvivalStreakSeconds; }
    public void setCurrentSurvivalStreakSeconds(long currentSurvivalStreakSeconds) { this.currentSurvivalStreakSeconds = currentSurvivalStreakSeconds; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    /**
     * Does nothing when the session is inactive or when the clock moves backwards. Calls less than
     * a second apart add 0 and leave lastUpdateTime unchanged, so their time builds up. For
     * example, calls at 900 ms and then 1800 ms after the last update add 0 and then 1. When
     * seconds are added, lastUpdateTime jumps to nowMs, so the 800 ms remainder in that example is
     * not carried forward.
     */
    public void updateDuration(long nowMs) {
        if (!active) return;
        long diffSeconds = (nowMs - lastUpdateTime) / 1000;
        if (diffSeconds > 0) {
            activePlaytimeSeconds += diffSeconds;
            currentSurvivalStreakSeconds += diffSeconds;
            lastUpdateTime = nowMs;
        }
    }
}

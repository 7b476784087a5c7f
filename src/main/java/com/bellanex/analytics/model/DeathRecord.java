/*
 * Holds everything captured about one player death: when and where it happened, its cause and
 * killer, the player's level and equipment, the surroundings, and session timing. Most values are
 * fixed through the single constructor. Only causeOfDeath, formattedDeathMessage and replayFile
 * can change after construction, which lets later code rewrite the text or attach a replay without
 * rebuilding the record. All fields are exposed through getters for whatever stores or displays
 * the record.
 */
package com.bellanex.analytics.model;

import java.util.ArrayList;
import java.util.List;

public class DeathRecord {
    private final String id;
    private final long timestamp;
    private final String worldId;
    private final String worldName;
    private final String dimension;
    
    private final double x;
    private final double y;
    private final double z;
    
    /**
     * Not final, unlike most death details, so setCauseOfDeath can replace the cause after the
     * record exists.
     */
    private String causeOfDeath;
    private final String rawTranslationKey;
    private final String damageType;
    private final String killerEntityType;
    private final String killerUuid;
    /**
     * Also mutable, so the displayed message can be replaced once the record is built.
     */
    private String formattedDeathMessage;
    
    private final int playerLevel;
    /**
     * Never null after construction, whereas mainHand and offHand are stored exactly as given and
     * may be null.
     */
    private final List<ItemInfo> armor;
    private final ItemInfo mainHand;
    private final ItemInfo offHand;
    
    private final String biome;
    private final String weather;
    private final long sessionDurationSeconds;
    private final long timeOfDay;
    private final String timeOfDayName;
    private final String difficulty;
    
    /**
     * Not a constructor argument; it starts null and is only filled in by setReplayFile.
     */
    private String replayFile;

    public DeathRecord(String id, long timestamp, String worldId, String worldName, String dimension,
                       double x, double y, double z, String causeOfDeath, String rawTranslationKey,
                       String damageType, String killerEntityType, String killerUuid,
                       String formattedDeathMessage, int playerLevel, List<ItemInfo> armor,
                       ItemInfo mainHand, ItemInfo offHand, String biome, String weather,
                       long sessionDurationSeconds, long timeOfDay, String timeOfDayName, String difficulty) {
        this.id = id;
        this.timestamp = timestamp;
        this.worldId = worldId;
        this.worldName = worldName;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.causeOfDeath = causeOfDeath;
        this.rawTranslationKey = rawTranslationKey;
        this.damageType = damageType;
        this.killerEntityType = killerEntityType;
        this.killerUuid = killerUuid;
        this.formattedDeathMessage = formattedDeathMessage;
        this.playerLevel = playerLevel;
        // A null armor list becomes an empty ArrayList, so callers of getArmor can iterate without
        // a null check. A non-null list is kept by reference rather than copied.
        this.armor = armor != null ? armor : new ArrayList<>();
        this.mainHand = mainHand;
        this.offHand = offHand;
        this.biome = biome;
        this.weather = weather;
        this.sessionDurationSeconds = sessionDurationSeconds;
        this.timeOfDay = timeOfDay;
        this.timeOfDayName = timeOfDayName;
        this.difficulty = difficulty;
        this.replayFile = null;
    }

    public String getId() { return id; }
    public long getTimestamp() { return timestamp; }
    public String getWorldId() { return worldId; }
    public String getWorldName() { return worldName; }
    public String getDimension() { return dimension; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public String getCauseOfDeath() { return causeOfDeath; }
    public void setCauseOfDeath(String causeOfDeath) { this.causeOfDeath = causeOfDeath; }
    public String getRawTranslationKey() { return rawTranslationKey; }
    public String getDamageType() { return damageType; }
    public String getKillerEntityType() { return killerEntityType; }
    public String getKillerUuid() { return killerUuid; }
    public String getFormattedDeathMessage() { return formattedDeathMessage; }
    public void setFormattedDeathMessage(String formattedDeathMessage) { this.formattedDeathMessage = formattedDeathMessage; }
    public int getPlayerLevel() { return playerLevel; }
    /**
     * Returns the internal list itself, so additions or removals made by a caller change this
     * record.
     */
    public List<ItemInfo> getArmor() { return armor; }
    public ItemInfo getMainHand() { return mainHand; }
    public ItemInfo getOffHand() { return offHand; }
    public String getBiome() { return biome; }
    public String getWeather() { return weather; }
    public long getSessionDurationSeconds() { return sessionDurationSeconds; }
    public long getTimeOfDay() { return timeOfDay; }
    public String getTimeOfDayName() { return timeOfDayName; }
    public String getDifficulty() { return difficulty; }
    public String getReplayFile() { return replayFile; }
    public void setReplayFile(String replayFile) { this.replayFile = replayFile; }
}

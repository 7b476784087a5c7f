/*
 * Records a death in two steps, along with its surroundings and a short history of player state.
 * tick takes a snapshot every 10 ticks into a shared list and keeps the newest 20. recordDeath
 * builds a pending DeathRecord from the world, gear, damage source and active session. It also
 * moves the snapshots into a replay file that a background thread writes. completePendingDeath
 * adds the death message text and may refine the cause. It then stores the record, updates the
 * session, drops the cached stats and clears the pending slot. A death is stored only when
 * recordDeath runs before completePendingDeath.
 */
package com.bellanex.analytics.client.analytics;

import com.bellanex.analytics.DeathAnalytics;
import com.bellanex.analytics.analytics.AnalyticsCache;
import com.bellanex.analytics.model.DeathRecord;
import com.bellanex.analytics.model.ItemInfo;
import com.bellanex.analytics.model.PlayerStateSnapshot;
import com.bellanex.analytics.model.SessionState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9304;

@Environment(EnvType.CLIENT)
public class DeathRecorder {

    /**
     * Holds the record between recordDeath and completePendingDeath; while it is non-null,
     * recordDeath does nothing.
     */
    private static DeathRecord pendingDeath = null;
    /**
     * Oldest snapshot is at index 0; every access goes through synchronized(snapshots).
     */
    private static final List<PlayerStateSnapshot> snapshots = new ArrayList<>();
    private static int tickCounter = 0;
    /**
     * Used only to write the replay files.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static void tick(class_746 player) {
        if (player == null) return;

        tickCounter++;
        if (tickCounter >= 10) { // record snapshot every 10 ticks (1/2 second)
            tickCounter = 0;
            long now = System.currentTimeMillis();
            PlayerStateSnapshot snapshot = new PlayerStateSnapshot(
                    now,
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321(),
                    player.method_36454(),
                    player.method_36455(),
                    player.method_18798().field_1352,
                    player.method_18798().field_1351,
                    player.method_18798().field_1350,
                    player.method_6032()
            );
            synchronized (snapshots) {
                snapshots.add(snapshot);
                // One sample per 10 ticks means 20 samples cover 200 ticks; the 21st add evicts
                // the oldest.
                if (snapshots.size() > 20) {
                    snapshots.remove(0); // keep only last 10 seconds of history
                }
            }
        }
    }

    /**
     * Repeated calls for the same death give one record, because the guard below holds until
     * completePendingDeath clears pendingDeath.
     */
    public static void recordDeath(class_746 player) {
        if (player == null) return;
        if (pendingDeath != null) return; // prevention of duplicates

        class_310 mc = class_310.method_1551();
        long timestamp = System.currentTimeMillis();

        String worldId = getWorldId(mc);
        String worldName = getWorldName(mc);
        String dimension = player.method_37908().method_27983().method_29177().toString();
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();

        int level = player.field_7520;

        // Biome
        String biome = "unknown";
        try {
            // A failed lookup is logged and leaves "unknown", so recording still goes on.
            biome = player.method_37908().method_23753(player.method_24515())
                    .method_40230()
                    .map(key -> key.method_29177().toString())
                    .orElse("unknown");
        } catch (Exception e) {
            DeathAnalytics.LOGGER.error("Failed to extract biome", e);
        }

        // Weather
        String weather = "clear";
        // Thunder is checked first, so it wins when both conditions hold.
        if (player.method_37908().method_8546()) {
            weather = "thunder";
        } else if (player.method_37908().method_8419()) {
            weather = "rain";
        }

        // Difficulty
        String difficulty = player.method_37908().method_8407().method_15434();

        // World Time
        long timeOfDay = player.method_37908().method_8532();
        String timeOfDayName = getTimeOfDayName(timeOfDay);

        // Session playtime
        long sessionDuration = 0;
        SessionState activeSession = DeathAnalytics.sessionRepository.getActiveSession(worldId);
        if (activeSession != null) {
            // Playtime is brought up to the death timestamp before it is copied into the record.
            activeSession.updateDuration(timestamp);
            sessionDuration = activeSession.getActivePlaytimeSeconds();
        }

        // Extract Inventory & Armor details
        List<ItemInfo> armor = new ArrayList<>();
        // Empty armor slots become air entries, so the list gets one entry per slot.
        for (class_1799 armorStack : player.method_31548().field_7548) {
            armor.add(serializeItem(armorStack));
        }
        ItemInfo mainHand = serializeItem(player.method_6047());
        ItemInfo offHand = serializeItem(player.method_6079());

        // Extract DamageSource details
        class_1282 damageSource = player.method_6081();
        String damageType = "generic";
        String translationKey = "death.attack.generic";
        String killerType = null;
        String killerUuid = null;

        // damageType stays "generic" when damageSource is null or the lookup throws.
        // completePendingDeath then tries to recover a cause from the message text.
        if (damageSource != null) {
            try {
                // For example, type fall gives death.attack.fall; if the lookup fails, both keep
                // their generic defaults.
                damageType = damageSource.method_48792().comp_1242();
                translationKey = "death.attack." + damageType;
            } catch (Exception e) {
                DeathAnalytics.LOGGER.error("Failed to extract damage type", e);
            }

            class_1297 killer = damageSource.method_5529();
            if (killer != null) {
                try {
                    killerType = class_7923.field_41177.method_10221(killer.method_5864()).toString();
                    // If either lookup fails, both fields can stay null, and attack types then map
                    // to plain "Mob Attack".
                    killerUuid = killer.method_5667().toString();
                } catch (Exception e) {
                    DeathAnalytics.LOGGER.error("Failed to extract killer details", e);
                }
            }
        }

        String cause = mapDamageTypeToCause(damageType, killerType);

        pendingDeath = new DeathRecord(
                UUID.randomUUID().toString(),
                timestamp,
                worldId,
                worldName,
                dimension,
                x,
                y,
                z,
                cause,
                translationKey,
                damageType,
                killerType,
                killerUuid,
                null, // formattedDeathMessage is filled in later
                level,
                armor,
                mainHand,
                offHand,
                biome,
                weather,
                sessionDuration,
                timeOfDay,
                timeOfDayName,
                difficulty
        );

        // Asynchronously save snapshot replay data file
        List<PlayerStateSnapshot> deathSnaps = new ArrayList<>();
        // The list is copied and emptied under the lock, so the writer thread gets its own list
        // and the next life starts with no history.
        synchronized (snapshots) {
            deathSnaps.addAll(snapshots);
            snapshots.clear();
        }

        // With no snapshots, no file is written and no replay path is set.
        if (!deathSnaps.isEmpty()) {
            // The path is set here, before the record can be stored, and not by the writer thread.
            pendingDeath.setReplayFile("replays/death_" + timestamp + ".json");
            // A failed write is only logged; the record keeps the path it was given either way.
            new Thread(() -> {
                try {
                    File replaysDir = FabricLoader.getInstance()
                            .getConfigDir()
                            .resolve("deathanalytics")
                            .resolve("replays")
                            .toFile();
                    if (!replaysDir.exists()) {
                        replaysDir.mkdirs();
                    }
                    // Uses the same timestamp as the stored relative path, so that path resolves
                    // under the deathanalytics config directory.
                    File replayFile = new File(replaysDir, "death_" + timestamp + ".json");
                    try (FileWriter writer = new FileWriter(replayFile)) {
                        gson.toJson(deathSnaps, writer);
                    }
                } catch (IOException e) {
                    DeathAnalytics.LOGGER.error("Failed to save death replay snapshot", e);
                }
            }).start();
        }
    }

    public static void completePendingDeath(class_2561 deathMessage) {
        // Without a pending record the message is ignored.
        if (pendingDeath == null) return;

        // Extract the plain text of the death message
        String rawMessage = deathMessage.getString();
        pendingDeath.setFormattedDeathMessage(rawMessage);

        // If damageType is still "generic", attempt to extract a more fine-grained cause from the text
        if ("generic".equals(pendingDeath.getDamageType()) && deathMessage.method_10851() instanceof class_2588) {
            class_2588 translatable = (class_2588) deathMessage.method_10851();
            String key = translatable.method_11022();
            // For example, death.attack.drown gives drown and cause Drowning; only the cause
            // changes, and damageType stays generic.
            String damageType = key.replace("death.attack.", "");
            String killerType = null;
            // Here killerType is message text, not a registry id; contains is case-sensitive, so
            // "Zombie" gives "Mob Attack (Zombie)".
            if (translatable.method_11023().length > 1 && translatable.method_11023()[1] instanceof class_2561) {
                killerType = ((class_2561) translatable.method_11023()[1]).getString();
            }
            pendingDeath.setCauseOfDeath(mapDamageTypeToCause(damageType, killerType));
        }

        // Register death record
        DeathAnalytics.deathRepository.add(pendingDeath);

        // Update active SessionState: increment death count, reset survival streak to 0
        SessionState activeSession = DeathAnalytics.sessionRepository.getActiveSession(pendingDeath.getWorldId());
        if (activeSession != null) {
            activeSession.incrementDeaths();
            // Resetting the streak here is what startNewSession later carries into the world's
            // next session.
            activeSession.setCurrentSurvivalStreakSeconds(0L);
            DeathAnalytics.sessionRepository.save(activeSession);
            DeathAnalytics.sessionRepository.saveTempSession(activeSession);
        }

        // Invalidate caches
        AnalyticsCache.invalidate(pendingDeath.getWorldId());

        // Show dynamic notification on HUD
        if (DeathAnalytics.settingsRepository.getSettings().isShowNotifications()) {
            class_310.method_1551().field_1705.method_1743().method_1812(
                    class_2561.method_43470("§7[§cDeath Analytics§7] §aDeath recorded.")
            );
        }

        // Clearing the slot last lets recordDeath run again for the next death.
        pendingDeath = null;
    }

    private static ItemInfo serializeItem(class_1799 stack) {
        // A null or empty stack becomes air with zero count and damage.
        if (stack == null || stack.method_7960()) {
            return new ItemInfo("minecraft:air", "Air", 0, 0, 0, new ArrayList<>());
        }
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        String name = stack.method_7964().getString();
        int count = stack.method_7947();
        int damage = stack.method_7919();
        int maxDamage = stack.method_7936();

        List<String> enchants = new ArrayList<>();
        try {
            class_9304 itemEnchantments = stack.method_58657();
            // Each entry is the enchantment's text, a space and its level; after a failure, the
            // entries gathered so far are kept.
            for (class_6880<class_1887> holder : itemEnchantments.method_57534()) {
                int lvl = itemEnchantments.method_57536(holder);
                String enchName = holder.comp_349().comp_2686().getString();
                enchants.add(enchName + " " + lvl);
            }
        } catch (Exception e) {
            DeathAnalytics.LOGGER.error("Failed to load enchantments for item " + id, e);
        }

        return new ItemInfo(id, name, count, damage, maxDamage, enchants);
    }

    public static String mapDamageTypeToCause(String damageType, String killerType) {
        // A null type gives Generic.
        if (damageType == null) return "Generic";
        switch (damageType) {
            case "fall": return "Fall Damage";
            case "lava": return "Lava";
            case "inFire":
            case "onFire": return "Fire";
            case "drown": return "Drowning";
            case "starve": return "Starvation";
            case "cactus": return "Cactus";
            case "outOfWorld": return "Void";
            case "magic":
            case "indirectMagic": return "Magic";
            case "wither": return "Wither";
            case "anvil":
            case "fallingAnvil": return "Anvil";
            case "fallingBlock": return "Falling Block";
            case "flyIntoWall": return "Elytra Crash";
            case "hotFloor": return "Magma Block";
            case "cramming": return "Cramming";
            case "freeze": return "Freezing";
            case "sonic_boom": return "Warden Sonic Boom";
            case "lightningBolt": return "Lightning";
            case "explosion":
            case "badRespawnPoint": return "Explosion";
            case "mob":
            case "player":
            case "arrow":
            case "sting":
            case "thorns":
                // The checks run in order, so "minecraft:zombie_villager" matches zombie first; an
                // unmatched "minecraft:witch" gives "Mob Attack (witch)".
                if (killerType != null) {
                    if (killerType.contains("zombie")) return "Zombie Attack";
                    if (killerType.contains("skeleton")) return "Skeleton Arrow";
                    if (killerType.contains("creeper")) return "Creeper Explosion";
                    if (killerType.contains("spider")) return "Spider Bite";
                    if (killerType.contains("enderman")) return "Enderman Attack";
                    if (killerType.contains("player")) return "Player PvP";
                    return "Mob Attack (" + killerType.replace("minecraft:", "") + ")";
                }
                return "Mob Attack";
            default:
                // Unlisted types get their first letter upper-cased; for example, sweetBerryBush
                // becomes SweetBerryBush.
                return damageType.substring(0, 1).toUpperCase() + damageType.substring(1);
        }
    }

    public static String getTimeOfDayName(long ticks) {
        // Folds the tick count into a 24000-tick day; for example, 25000 gives 1000 and Day, and
        // 12500 gives Dusk.
        long time = ticks % 24000;
        if (time >= 0 && time < 1000) return "Dawn";
        if (time >= 1000 && time < 12000) return "Day";
        if (time >= 12000 && time < 13000) return "Dusk";
        // Values from 13000 to 23999 end up here, as do negative inputs, whose negative remainder
        // fails every check above.
        return "Night";
    }

    /**
     * Gives the key that sessions and records are grouped by; for example, host:25565 becomes
     * mp_host_25565, and sp_Singleplayer is returned when both lookups are null.
     */
    public static String getWorldId(class_310 mc) {
        if (mc.method_1576() != null) {
            return "sp_" + mc.method_1576().method_27728().method_150();
        }
        if (mc.method_1558() != null) {
            return "mp_" + mc.method_1558().field_3761.replace(":", "_");
        }
        return "sp_Singleplayer";
    }

    /**
     * Follows the same branch order as getWorldId but returns the raw name, with no prefix and no
     * colon replacement.
     */
    public static String getWorldName(class_310 mc) {
        if (mc.method_1576() != null) {
            return mc.method_1576().method_27728().method_150();
        }
        if (mc.method_1558() != null) {
            return mc.method_1558().field_3752;
        }
        return "Singleplayer";
    }
}

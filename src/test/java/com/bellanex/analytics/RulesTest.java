/*
 * Checks of the rules the features rest on, each with its branches and error paths. They cover
 * cause mapping, time-of-day names, world ids, durability, session duration and resume, world
 * statistics, danger zones, risk bands, story sentences and achievement progress. They also cover
 * CSV escaping, radius per dimension, cache invalidation, dashboard refresh and store fallback.
 * Most tests call static methods or build WorldStats by hand; the rest drive the host as HostTest
 * sets it up.
 */
package com.bellanex.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellanex.analytics.achievement.AchievementManager;
import com.bellanex.analytics.achievement.AchievementProgress;
import com.bellanex.analytics.analytics.AnalyticsCache;
import com.bellanex.analytics.analytics.AnalyticsEngine;
import com.bellanex.analytics.analytics.AnalyticsEngine.WorldStats;
import com.bellanex.analytics.analytics.StoryGenerator;
import com.bellanex.analytics.client.analytics.DeathRecorder;
import com.bellanex.analytics.model.DeathRecord;
import com.bellanex.analytics.model.ItemInfo;
import com.bellanex.analytics.model.ModSettings;
import com.bellanex.analytics.model.SessionState;

import example.ExampleHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.ServerInfo;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, each group with its branches and error paths. */
class RulesTest extends HostTest {
    static final long NOW = System.currentTimeMillis();
    /**
     * Two days back lies outside the last-day window the risk score counts as recent.
     */
    static final long TWO_DAYS_AGO = NOW - 2 * 86_400_000L;

    @Test
    void causeMapping() {
        // With no damage type and no attacker, the cause is Generic.
        assertEquals("Generic", DeathRecorder.mapDamageTypeToCause(null, null));
        assertEquals("Fire", DeathRecorder.mapDamageTypeToCause("onFire", null));
        // The attacker decides for known mobs: a zombie villager's arrow still counts as Zombie
        // Attack, while a skeleton's gives Skeleton Arrow.
        assertEquals("Zombie Attack", DeathRecorder.mapDamageTypeToCause("arrow", "minecraft:zombie_villager"));
        assertEquals("Skeleton Arrow", DeathRecorder.mapDamageTypeToCause("arrow", "minecraft:skeleton"));
        // An unknown mob gives the id path in parentheses; with no attacker the cause is plain Mob
        // Attack.
        assertEquals("Mob Attack (blaze)", DeathRecorder.mapDamageTypeToCause("mob", "minecraft:blaze"));
        assertEquals("Mob Attack", DeathRecorder.mapDamageTypeToCause("mob", null));
        assertEquals("Dryout", DeathRecorder.mapDamageTypeToCause("dryout", null));

        // With no damage source the type stays generic and the cause comes from the death message.
        join("Generic");
        // With a null damage source the cause comes from the message's translation key, and the
        // raw key is stored as death.attack.generic. For death.attack.mob, the message's second
        // argument gives the attacker name, here Husk.
        ExampleHost.die(client, null, class_2561.method_43469("death.attack.lava", class_2561.method_43470("Player")));
        ExampleHost.respawn(client, 0, 64, 0);
        ExampleHost.die(client, null, class_2561.method_43469("death.attack.mob", class_2561.method_43470("Player"), class_2561.method_43470("Husk")));
        List<DeathRecord> deaths = DeathAnalytics.deathRepository.getAll();
        assertEquals("Lava", deaths.get(0).getCauseOfDeath());
        assertEquals("death.attack.generic", deaths.get(0).getRawTranslationKey());
        assertEquals("Mob Attack (Husk)", deaths.get(1).getCauseOfDeath());
    }

    @Test
    void timeOfDayNames() {
        // Dawn runs below 1000, Day from 1000, Dusk from 12000 and Night from 13000. 36500 wraps
        // past 24000 to 12500, which is Dusk, and -1 gives Night.
        assertEquals("Dawn", DeathRecorder.getTimeOfDayName(999));
        assertEquals("Day", DeathRecorder.getTimeOfDayName(1000));
        assertEquals("Dusk", DeathRecorder.getTimeOfDayName(12000));
        assertEquals("Night", DeathRecorder.getTimeOfDayName(13000));
        assertEquals("Dusk", DeathRecorder.getTimeOfDayName(36500));
        assertEquals("Night", DeathRecorder.getTimeOfDayName(-1));
    }

    @Test
    void worldIds() {
        // In singleplayer the id is "sp_" plus the level name, spaces kept. With no integrated
        // server but a server entry, the id is "mp_" plus the address with ':' turned into '_',
        // and the name is the entry's. With neither, both fall back to Singleplayer.
        join("My World");
        assertEquals("sp_My World", DeathRecorder.getWorldId(client));
        client.server = null;
        client.serverInfo = new ServerInfo("Friends", "play.example.net:25565");
        assertEquals("mp_play.example.net_25565", DeathRecorder.getWorldId(client));
        assertEquals("Friends", DeathRecorder.getWorldName(client));
        client.serverInfo = null;
        assertEquals("sp_Singleplayer", DeathRecorder.getWorldId(client));
        assertEquals("Singleplayer", DeathRecorder.getWorldName(client));
    }

    @Test
    void durabilityPercent() {
        // Durability is (max - damage) * 100 / max, truncated and kept between 0 and 100. 250 - 50
        // gives 80, 3 - 1 gives 66, a max of 0 gives 100, and damage past max gives 0.
        assertEquals(100, new ItemInfo("a", "A", 1, 5, 0, null).getDurabilityPercent());
        assertEquals(80, new ItemInfo("a", "A", 1, 50, 250, null).getDurabilityPercent());
        assertEquals(66, new ItemInfo("a", "A", 1, 1, 3, null).getDurabilityPercent());
        assertEquals(0, new ItemInfo("a", "A", 1, 300, 250, null).getDurabilityPercent());
    }

    @Test
    void sessionDurationCountsWholeSecondsWhileActive() {
        // Only whole seconds are added, and lastUpdateTime only moves when a second has passed. At
        // 999 ms nothing changes. At 2500, 2 seconds are added and the last update becomes 2500,
        // so the 500 ms remainder is dropped. An earlier time is ignored, and an inactive session
        // stops counting.
        SessionState s = new SessionState("s", "w", 0);
        s.updateDuration(999);
        assertEquals(0, s.getActivePlaytimeSeconds());
        s.updateDuration(2500);
        assertEquals(2, s.getActivePlaytimeSeconds());
        assertEquals(2, s.getCurrentSurvivalStreakSeconds());
        assertEquals(2500, s.getLastUpdateTime());
        s.updateDuration(1000);
        assertEquals(2500, s.getLastUpdateTime());
        s.setActive(false);
        s.updateDuration(10_000);
        assertEquals(2, s.getActivePlaytimeSeconds());
    }

    @Test
    void joinResumesTheSameWorldAndClosesAnotherWorldsLeftover() throws Exception {
        join("A");
        String id = DeathAnalytics.sessionRepository.getActiveSession("sp_A").getId();
        // The relaunch skips the disconnect and leaves session_temp.json behind. Joining the same
        // world resumes that session id instead of opening a second session.
        client = ExampleHost.launch(); // the game stopped without DISCONNECT
        join("A");
        assertEquals(id, DeathAnalytics.sessionRepository.getActiveSession("sp_A").getId());
        assertEquals(1, DeathAnalytics.sessionRepository.getAll().size());

        // After another relaunch, joining a different world closes the leftover sp_A session and
        // rewrites the temp file for sp_B.
        client = ExampleHost.launch();
        join("B");
        assertNull(DeathAnalytics.sessionRepository.getActiveSession("sp_A"));
        assertFalse(DeathAnalytics.sessionRepository.getByWorld("sp_A").get(0).isActive());
        assertTrue(read("session_temp.json").contains("\"worldId\": \"sp_B\""));
    }

    @Test
    void statsPercentagesDimensionsPlaytimeAndStreaks() {
        // Three deaths: one in the overworld, one in the Nether, and one in a modded dimension
        // that counts toward none of the three vanilla totals. Each cause is 1 of 3, or 33.3%.
        add(death("sp_S", "minecraft:overworld", 0, 0, "Lava", NOW), death("sp_S", "minecraft:the_nether", 0, 0, "Fire", NOW),
                death("sp_S", "mymod:moon", 0, 0, "Magic", NOW));
        // Two closed sessions with 100 and 200 s of playtime and streaks of 50 and 300.
        for (long[] p : new long[][] {{100, 50}, {200, 300}}) {
            SessionState s = new SessionState("old" + p[0], "sp_S", p[0]);
            s.setActivePlaytimeSeconds(p[0]);
            s.setCurrentSurvivalStreakSeconds(p[1]);
            s.setActive(false);
            DeathAnalytics.sessionRepository.save(s);
        }
        join("S");
        DeathAnalytics.sessionRepository.getActiveSession("sp_S").setCurrentSurvivalStreakSeconds(400);

        // Playtime is 100 + 200 + 0 = 300, and 300 / 3 deaths gives 100 per death. The longest
        // streak is the highest of 50, 300 and the active 400. The overworld danger is 1/3 * 10 =
        // 3.3.
        WorldStats s = AnalyticsEngine.getStats("sp_S");
        assertEquals(33.3, s.causePercentages.get("Lava"));
        assertEquals(1, s.overworldDeaths);
        assertEquals(1, s.netherDeaths);
        assertEquals(0, s.endDeaths);
        assertEquals(300, s.totalPlaytimeSeconds);
        assertEquals(100, s.averagePlaytimeBeforeDeathSeconds);
        assertEquals(400, s.longestSurvivalStreakSeconds);
        assertEquals(400, s.currentSurvivalStreakSeconds);
        assertEquals(3.3, s.dimensionDangerScores.get("minecraft:overworld"));

        // ALL spans every world with no single active session, so its current streak is 0.
        WorldStats all = AnalyticsEngine.getStats("ALL");
        assertEquals(0, all.currentSurvivalStreakSeconds);

        // A world with playtime but no deaths still totals the active session's 90 s, and its most
        // common cause is None.
        join("Empty");
        DeathAnalytics.sessionRepository.getActiveSession("sp_Empty").setActivePlaytimeSeconds(90);
        WorldStats empty = AnalyticsEngine.getStats("sp_Empty");
        assertEquals(90, empty.totalPlaytimeSeconds);
        assertEquals("None", empty.mostCommonCause);
    }

    @Test
    void dangerZonesNeedThreeDeathsWithinTheDimensionsRadius() {
        // The overworld radius is 64. (64, 0) and (0, -64) are each within 64 of (0, 0), which
        // forms one zone. Its centre is the mean (21.333, -21.333), and its main cause is Lava, 2
        // of 3. The pair near 500, 500 has only two deaths. The three nether deaths lie 40 apart,
        // beyond the nether radius of 32.
        add(death("sp_Z", "minecraft:overworld", 0, 0, "Lava", NOW), death("sp_Z", "minecraft:overworld", 64, 0, "Lava", NOW),
                death("sp_Z", "minecraft:overworld", 0, -64, "Fire", NOW),
                death("sp_Z", "minecraft:overworld", 500, 500, "Fire", NOW), death("sp_Z", "minecraft:overworld", 510, 500, "Fire", NOW),
                death("sp_Z", "minecraft:the_nether", 0, 0, "Fire", NOW), death("sp_Z", "minecraft:the_nether", 40, 0, "Fire", NOW),
                death("sp_Z", "minecraft:the_nether", 0, 40, "Fire", NOW));
        List<AnalyticsEngine.DangerZone> zones = AnalyticsEngine.getStats("sp_Z").dangerZones;
        assertEquals(1, zones.size());
        AnalyticsEngine.DangerZone zone = zones.get(0);
        assertEquals("minecraft:overworld", zone.dimension);
        assertEquals(21.333, zone.centerX, 0.001);
        assertEquals(-21.333, zone.centerZ, 0.001);
        assertEquals(3, zone.deathCount);
        assertEquals("Lava", zone.primaryCause);
    }

    @Test
    void riskScoreBands() {
        String[] expected = {"25 Low Risk", "50 Moderate Risk", "60 High Risk", "100 Extreme Risk", "35 Moderate Risk", "65 High Risk"};
        // Two of four deaths in the last day (20) and one of four in the Nether (5).
        add(death("sp_R0", "minecraft:the_nether", 0, 0, "Lava", TWO_DAYS_AGO), death("sp_R0", "minecraft:overworld", 0, 0, "Lava", TWO_DAYS_AGO));
        // sp_R1 to sp_R3 differ only in how many recent overworld deaths they have: 5, 6 and 12.
        // sp_R4 pairs one death with a saved 200 s session, and sp_R5 has three recent nether
        // deaths.
        for (int i = 1; i < 3; i++) add(death("sp_R0", "minecraft:overworld", i * 1000, 0, "Lava", NOW));
        for (int i = 0; i < 5; i++) add(death("sp_R1", "minecraft:overworld", i * 1000, 0, "Lava", NOW));
        for (int i = 0; i < 6; i++) add(death("sp_R2", "minecraft:overworld", i * 1000, 0, "Lava", NOW));
        for (int i = 0; i < 12; i++) add(death("sp_R3", "minecraft:overworld", i * 1000, 0, "Lava", NOW));
        add(death("sp_R4", "minecraft:overworld", 0, 0, "Lava", NOW));
        SessionState session = new SessionState("r4", "sp_R4", 0);
        session.setActivePlaytimeSeconds(200);
        DeathAnalytics.sessionRepository.save(session);
        for (int i = 0; i < 3; i++) add(death("sp_R5", "minecraft:the_nether", i, 0, "Lava", NOW));
        for (int i = 0; i < expected.length; i++) {
            WorldStats s = AnalyticsEngine.getStats("sp_R" + i);
            assertEquals(expected[i], s.riskScore + " " + s.riskLevel, "sp_R" + i);
        }
    }

    @Test
    void storySentences() {
        // Null stats yield only the opening sentence.
        assertEquals("Your story is just beginning. No deaths recorded yet!", StoryGenerator.generateStory(null).get(0));
        WorldStats s = new WorldStats();
        // An average of 8100 s prints as 2 hours and 15 minutes. Nether 1 and End 1 of 2 deaths is
        // no majority, so no dimension sentence appears. The zone and the 5400 s streak each add
        // one sentence.
        s.totalDeaths = 2;
        s.averagePlaytimeBeforeDeathSeconds = 135 * 60;
        s.mostCommonCause = "Lava";
        s.causePercentages.put("Lava", 50.0);
        s.netherDeaths = 1;
        s.endDeaths = 1;
        s.dangerZones.add(new AnalyticsEngine.DangerZone("minecraft:overworld", 3, -4, 3, "Lava"));
        s.longestSurvivalStreakSeconds = 5400;
        assertEquals(List.of("You survive about 2 hours and 15 minutes between deaths.",
                "Lava is your primary threat, accounting for 50.0% of all deaths.",
                "The region around X=3 Z=-4 in the overworld is extremely dangerous (with 3 recorded deaths, mostly due to Lava).",
                "Your record survival streak stands at 1 hours and 30 minutes of continuous survival."), StoryGenerator.generateStory(s));

        // Under 60 s the short-lives line is used. A cause of None, no zones and a zero streak
        // each drop their sentence, and 2 of 2 nether deaths add the Nether one.
        s.averagePlaytimeBeforeDeathSeconds = 59;
        s.netherDeaths = 2;
        s.longestSurvivalStreakSeconds = 0;
        s.dangerZones.clear();
        s.mostCommonCause = "None";
        assertEquals(List.of("Your lives tend to be short. You survive less than a minute on average.",
                "Most of your deaths occur in the Nether. The fiery landscape is extremely hazardous for you."), StoryGenerator.generateStory(s));
        // 300 s and 1800 s pick the 5-minute and 30-minute phrasings of the opening sentence.
        s.averagePlaytimeBeforeDeathSeconds = 300;
        assertEquals("You survive about 5 minutes on average. Try taking fewer risks!", StoryGenerator.generateStory(s).get(0));
        s.averagePlaytimeBeforeDeathSeconds = 1800;
        assertEquals("You survive about 30 minutes on average before a fatal incident.", StoryGenerator.generateStory(s).get(0));
    }

    @Test
    void achievementProgress() {
        WorldStats s = new WorldStats();
        s.totalDeaths = 7;
        s.causeCounts.put("Creeper Explosion", 1);
        s.causeCounts.put("Fall Damage", 2);
        s.longestSurvivalStreakSeconds = 3599;
        // evaluateAll keeps a fixed order. Index 1 is the 10-death goal at 7/10 = 70%. Index 3
        // reads Fall Damage, where 2 gives 40%. Index 5 reads Creeper Explosion, where 1 gives
        // 33.33%. Index 6 is the 60-minute streak, and 3599 s shows 59 whole minutes and stays
        // locked.
        List<AchievementProgress> p = AchievementManager.evaluateAll(s);
        assertEquals(7, p.size());
        assertEquals("7/10", p.get(1).getProgressString());
        assertEquals(70f, p.get(1).getProgressPercent());
        assertFalse(p.get(1).isUnlocked());
        assertEquals(40f, p.get(3).getProgressPercent());
        assertEquals(33.33f, p.get(5).getProgressPercent(), 0.01f);
        assertEquals("59/60 min", p.get(6).getProgressString());
        assertFalse(p.get(6).isUnlocked());

        // 14 deaths show 10/10 at 100%, since progress stops at the target. 3600 s unlocks the
        // streak.
        s.totalDeaths = 14;
        s.longestSurvivalStreakSeconds = 3600;
        p = AchievementManager.evaluateAll(s);
        assertEquals("10/10", p.get(1).getProgressString());
        assertEquals(100f, p.get(1).getProgressPercent());
        assertTrue(p.get(1).isUnlocked());
        assertTrue(p.get(6).isUnlocked());
    }

    @Test
    void csvEscaping() throws Exception {
        DeathRecord d = death("sp_C", "minecraft:overworld", 0, 0, "Lava", NOW);
        d.setFormattedDeathMessage("line one\nline two");
        add(d);
        File csv = gameDir.resolve("out.csv").toFile();
        DeathAnalytics.deathRepository.exportToCsv(csv);
        // Splitting once on the first newline skips the header while keeping the message's own
        // newline. That field is quoted, and the two null killer fields become empty columns.
        String row = Files.readString(csv.toPath()).split("\n", 2)[1];
        assertTrue(row.contains(",Lava,death.attack.generic,generic,,,\"line one\nline two\",3,minecraft:plains,"), row);
    }

    @Test
    void radiusByDimension() {
        ModSettings settings = new ModSettings();
        settings.setHeatmapRadiusEnd(100);
        // A modded id ending in the_nether still gets the nether radius. The End uses the value
        // set, and null falls back to the overworld's 64.
        assertEquals(32, settings.getRadiusForDimension("mymod:the_nether"));
        assertEquals(100, settings.getRadiusForDimension("minecraft:the_end"));
        assertEquals(64, settings.getRadiusForDimension(null));
    }

    @Test
    void cacheInvalidation() {
        AnalyticsCache.put("w1", "stats", "a");
        AnalyticsCache.put("w10", "stats", "b");
        AnalyticsCache.put("ALL", "stats", "c");
        AnalyticsCache.put("global", "stats", "d");
        // Asking for the wrong type returns null.
        assertNull(AnalyticsCache.get("w1", "stats", Integer.class));
        // Invalidating w1 also drops ALL and global but keeps w10, so world ids are matched whole.
        // Null clears everything.
        AnalyticsCache.invalidate("w1");
        assertNull(AnalyticsCache.get("w1", "stats", String.class));
        assertNull(AnalyticsCache.get("ALL", "stats", String.class));
        assertNull(AnalyticsCache.get("global", "stats", String.class));
        assertEquals("b", AnalyticsCache.get("w10", "stats", String.class));
        AnalyticsCache.invalidate(null);
        assertNull(AnalyticsCache.get("w10", "stats", String.class));
    }

    @Test
    void dashboardOnAllWorldsFollowsDeathsDeletesAndAutosaves() {
        join("Cache");
        openScreen();
        // 256 is GLFW_KEY_ESCAPE, which closes the screen. Both deaths recorded while it is closed
        // show up when it reopens.
        client.field_1755.method_25404(256, 0, 0); // Escape
        dieToZombie();
        dieToZombie();
        openScreen();
        assertTrue(frame(0, 0).contains("Total Deaths\ntext 149,73: 2\n"));

        tab(1);
        // Deleting the newest death from the log brings the dashboard total down to 1.
        click(570, 75 + 14);
        tab(0);
        assertTrue(frame(0, 0).contains("Total Deaths\ntext 149,73: 1\n"));

        client.field_1755.method_25404(256, 0, 0);
        // Backdating by 120.5 s and running 1200 ticks triggers one autosave that adds 120 s,
        // shown as 2m.
        DeathAnalytics.sessionRepository.getActiveSession("sp_Cache").setLastUpdateTime(System.currentTimeMillis() - 120_500);
        for (int i = 0; i < 1200; i++) ExampleHost.tick(client);
        openScreen();
        assertTrue(frame(0, 0).contains("Total Playtime\ntext 295,73: 2m\n"));
    }

    @Test
    void damagedStoresWithoutBackupFallBack() throws Exception {
        join("Store");
        // The second join saves sessions.json again, so the backup holds the version with one
        // session.
        join("Store2"); // the second save of sessions.json leaves a backup
        Files.writeString(config("sessions.json"), "{not json");
        Files.writeString(config("settings.json"), "[1, 2");
        // The broken sessions.json falls back to its one-session backup. The broken settings.json
        // has no backup, so the defaults are used and the damaged file is left untouched.
        client = ExampleHost.launch();
        assertEquals(1, DeathAnalytics.sessionRepository.getAll().size());
        assertTrue(DeathAnalytics.settingsRepository.getSettings().isShowNotifications());
        assertEquals("[1, 2", read("settings.json"));
    }
}

/*
 * End-to-end tests that run the mod inside ExampleHost and check what it writes and draws. They
 * cover the default settings and the J key binding, session start, autosave and close, death
 * capture with its replay file, and the dashboard, death log, statistics, heatmap, achievements
 * and settings tabs. They also cover the exports and the backup fallback of the JSON stores. Each
 * test acts through the HostTest helpers, then reads the config files or the text of one frame, so
 * the screen assertions depend on exact pixel positions.
 */
package com.bellanex.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellanex.analytics.analytics.AnalyticsCache;
import com.bellanex.analytics.client.gui.DeathAnalyticsScreen;
import com.bellanex.analytics.model.SessionState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.Identifier;
import net.minecraft.Item;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_304;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.Vec3d;
import net.minecraft.World;
import org.junit.jupiter.api.Test;

/** One test for each job of jobs.md, through the mod's entrypoints as the host starts it. */
class JobsTest extends HostTest {
    /**
     * Fixed once when the class loads. The death log test subtracts minutes from it to control the
     * order in which the list shows records, newest first.
     */
    static final long NOW = System.currentTimeMillis();

    static JsonArray json(String text) {
        return JsonParser.parseString(text).getAsJsonArray();
    }

    @Test
    void startWritesDefaultSettingsAndRegistersKeyJ() throws Exception {
        // settings.json is already on disk before any join, so the mod writes its defaults at
        // start.
        JsonObject settings = JsonParser.parseString(read("settings.json")).getAsJsonObject();
        assertTrue(settings.get("showNotifications").getAsBoolean());
        assertEquals(64, settings.get("heatmapRadiusOverworld").getAsInt());
        assertEquals(32, settings.get("heatmapRadiusNether").getAsInt());

        // Exactly one key binding is registered, and 74 is GLFW_KEY_J.
        assertEquals(1, class_304.REGISTERED.size());
        class_304 key = class_304.REGISTERED.get(0);
        assertEquals(74, key.code);
        assertEquals("Open Death Analytics", class_2588.TRANSLATIONS.get(key.translationKey));
        assertEquals("Death Analytics", class_2588.TRANSLATIONS.get(key.category));

        join("Start");
        // session_temp.json only appears once the join listener has run.
        assertTrue(Files.exists(config("session_temp.json")), "JOIN listener registered");
    }

    @Test
    void sessionsStartAutosaveCloseAndCarryTheStreak() throws Exception {
        join("A");
        SessionState first = DeathAnalytics.sessionRepository.getActiveSession("sp_A");
        assertEquals(first.getId(), JsonParser.parseString(read("session_temp.json")).getAsJsonObject().get("id").getAsString());

        // Backdating the last update by 5.5 s means the next duration update adds 5 whole seconds.
        first.setLastUpdateTime(System.currentTimeMillis() - 5500);
        // After 1199 ticks sessions.json still shows 0. The 1200th tick triggers the autosave that
        // saves the 5 seconds.
        for (int i = 0; i < 1199; i++) ExampleHost.tick(client);
        assertEquals(0, json(read("sessions.json")).get(0).getAsJsonObject().get("activePlaytimeSeconds").getAsInt());
        ExampleHost.tick(client);
        assertEquals(5, json(read("sessions.json")).get(0).getAsJsonObject().get("activePlaytimeSeconds").getAsInt());

        // Backdating by 2 s more before leaving gives 5 + 2 = 7 seconds in the closed session.
        // Closing marks the session inactive and deletes session_temp.json.
        first.setLastUpdateTime(System.currentTimeMillis() - 2000);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
        JsonObject closed = json(read("sessions.json")).get(0).getAsJsonObject();
        assertFalse(closed.get("active").getAsBoolean());
        assertEquals(7, closed.get("activePlaytimeSeconds").getAsInt());
        assertFalse(Files.exists(config("session_temp.json")));

        // Rejoining the same world after a proper close starts a new session. Its streak starts
        // from the closed one's 7 seconds.
        join("A");
        SessionState second = DeathAnalytics.sessionRepository.getActiveSession("sp_A");
        assertFalse(second.getId().equals(first.getId()));
        assertEquals(7, second.getCurrentSurvivalStreakSeconds());
    }

    @Test
    void deathWritesTheLastTwentySnapshotsAsReplay() throws Exception {
        class_746 player = join("Replay");
        // The player moves 1 unit along x each tick. After 300 ticks far more snapshots have been
        // taken than the twenty the replay keeps.
        player.velocity = new Vec3d(1, 0, 0);
        for (int i = 0; i < 300; i++) ExampleHost.tick(client);
        double x = player.method_23317();
        dieToZombie();

        long timestamp = DeathAnalytics.deathRepository.getAll().get(0).getTimestamp();
        // The record stores the replay path relative to the config folder, named after the death
        // timestamp.
        assertEquals("replays/death_" + timestamp + ".json", json(read("deaths.json")).get(0).getAsJsonObject().get("replayFile").getAsString());
        Path replay = config("replays/death_" + timestamp + ".json");
        JsonArray snaps = null;
        // The test does not rely on the replay being on disk when the death returns. It polls
        // every 20 ms for up to 100 tries, about 2 s, and counts a missing or half-written file as
        // not ready.
        for (int i = 0; i < 100 && snaps == null; i++, Thread.sleep(20)) {
            try {
                snaps = json(Files.readString(replay));
            } catch (Exception writing) {
                snaps = null;
            }
        }
        assertEquals(20, snaps.size());
        JsonObject last = snaps.get(19).getAsJsonObject();
        // A tolerance of 10 allows for the last snapshot being older than the position read just
        // before death.
        assertEquals(x, last.get("x").getAsDouble(), 10.0);
        assertEquals(1.0, last.get("velocityX").getAsDouble());
        assertEquals(20.0, last.get("health").getAsDouble());
        // At a velocityX of 1, a gap of 10.0 in x shows that consecutive snapshots are ten moves
        // apart.
        assertEquals(10.0, snaps.get(19).getAsJsonObject().get("x").getAsDouble() - snaps.get(18).getAsJsonObject().get("x").getAsDouble(), 1e-9);
    }

    @Test
    void deathIsCapturedWithItsCircumstances() throws Exception {
        World world = world("the_nether");
        // Thunder must be recorded as "thunder". A time of 12500 falls in the Dusk range that
        // starts at 12000.
        world.thundering = true;
        world.timeOfDay = 12500;
        class_746 player = ExampleHost.join(client, "Capture", world, 10.5, 70, -3.25);
        // The value in field_7520 is what the record stores as playerLevel.
        player.field_7520 = 12;
        // A chestplate with 528 maximum damage, 132 damage taken and Protection 3 is placed in
        // slot 2 of field_7548. The record's armor array keeps that slot, and each enchantment is
        // written as name then level.
        class_1799 chest = new class_1799(class_7923.field_41178.register(new Identifier("minecraft", "diamond_chestplate"), new Item("Diamond Chestplate", 528)), 1);
        chest.damage = 132;
        chest.method_58657().add(new class_6880<>(new class_1887(class_2561.method_43470("Protection")), null), 3);
        player.method_31548().field_7548.set(2, chest);
        // A nonzero streak before the death shows that the death resets it to 0.
        DeathAnalytics.sessionRepository.getActiveSession("sp_Capture").setCurrentSurvivalStreakSeconds(500);
        class_1297 zombie = dieToZombie();

        JsonArray deaths = json(read("deaths.json"));
        assertEquals(1, deaths.size());
        JsonObject d = deaths.get(0).getAsJsonObject();
        assertEquals("sp_Capture", d.get("worldId").getAsString());
        assertEquals("Capture", d.get("worldName").getAsString());
        assertEquals("minecraft:the_nether", d.get("dimension").getAsString());
        assertEquals(-3.25, d.get("z").getAsDouble());
        // The "mob" damage type with a zombie attacker maps to Zombie Attack.
        assertEquals("Zombie Attack", d.get("causeOfDeath").getAsString());
        assertEquals("minecraft:zombie", d.get("killerEntityType").getAsString());
        assertEquals(zombie.method_5667().toString(), d.get("killerUuid").getAsString());
        assertEquals("Player was slain by Zombie", d.get("formattedDeathMessage").getAsString());
        assertEquals(12, d.get("playerLevel").getAsInt());
        JsonObject armour = d.getAsJsonArray("armor").get(2).getAsJsonObject();
        assertEquals("minecraft:diamond_chestplate", armour.get("id").getAsString());
        assertEquals("Protection 3", armour.getAsJsonArray("enchantments").get(0).getAsString());
        // An empty main hand is stored as minecraft:air, not left out.
        assertEquals("minecraft:air", d.getAsJsonObject("mainHand").get("id").getAsString());
        assertEquals("minecraft:plains", d.get("biome").getAsString());
        assertEquals("thunder", d.get("weather").getAsString());
        assertEquals("normal", d.get("difficulty").getAsString());
        assertEquals("Dusk", d.get("timeOfDayName").getAsString());

        SessionState session = DeathAnalytics.sessionRepository.getActiveSession("sp_Capture");
        assertEquals(1, session.getDeathsInSession());
        assertEquals(0, session.getCurrentSurvivalStreakSeconds());
        // Notifications are on by default, so exactly one chat line confirms the death.
        assertEquals(List.of("\u00A77[\u00A7cDeath Analytics\u00A77] \u00A7aDeath recorded."), client.field_1705.method_1743().messages);
    }

    @Test
    void keyJOpensTheDashboardOnlyWithAPlayer() {
        // Pressing J with no world joined leaves field_1755 null. Only after a join does the same
        // key open the dashboard.
        class_304.onKeyPressed(74);
        ExampleHost.tick(client);
        assertNull(client.field_1755);

        join("Key");
        assertTrue(openScreen() instanceof DeathAnalyticsScreen);
    }

    @Test
    void dashboardShowsTotalsRiskAndStory() {
        join("Dash");
        dieToZombie();
        openScreen();
        String frame = frame(0, 0);
        // One fresh death with no playtime counted yet shows 1 death, 0m, a risk of 10 in the Low
        // band, and a story naming the only cause at 100%.
        assertTrue(frame.contains("Total Deaths\ntext 149,73: 1\n"), frame);
        assertTrue(frame.contains("Total Playtime\ntext 295,73: 0m\n"));
        assertTrue(frame.contains(": Low Risk (10/100)\n"));
        assertTrue(frame.contains("\u2022 Zombie Attack is your primary threat, accounting for 100.0% of all deaths."));
    }

    @Test
    void worldFilterListsWorldsAndRecomputesForTheChosenOne() {
        // Three deaths in two other worlds, plus the joined world Here. The dropdown at (500, 40)
        // lists All Worlds and every known world, including Here with no deaths, while the totals
        // still count all 3 deaths.
        add(death("sp_North", "minecraft:overworld", 0, 0, "Lava", NOW), death("sp_South", "minecraft:overworld", 0, 0, "Lava", NOW),
                death("sp_South", "minecraft:overworld", 0, 0, "Fire", NOW));
        join("Here");
        openScreen();
        click(500, 40);
        String list = frame(0, 0);
        assertTrue(list.contains(": All Worlds\n") && list.contains(": North\n") && list.contains(": South\n") && list.contains(": Here\n"), list);
        assertTrue(list.contains("Total Deaths\ntext 149,73: 3\n"));
        assertTrue(list.endsWith("text 491,85: Here\n"), "the open list is drawn over the tab content");

        // List entries sit 12 px apart from y 47. y = 47 + 24 + 6 = 77 falls in the third entry,
        // South, which becomes the selected label with its 2 deaths.
        click(500, 47 + 2 * 12 + 6);
        String south = frame(0, 0);
        assertTrue(south.contains("text 491,37: South\n"), south);
        assertTrue(south.contains("Total Deaths\ntext 149,73: 2\n"));
    }

    @Test
    void deathLogPagesSearchesFiltersAndDeletes() throws Exception {
        // Five overworld deaths one to five minutes old, and one nether death an hour old, which
        // sorts last.
        for (int i = 0; i < 5; i++) add(death("sp_Log", "minecraft:overworld", i, 0, "Cause " + i, NOW - 60_000 * (5 - i)));
        add(death("sp_Log", "minecraft:the_nether", 0, 0, "Lava", NOW - 3_600_000));
        join("Log");
        openScreen();
        tab(1);
        String page1 = frame(0, 0);
        // Rows are 40 px apart from y 79, and a page holds four. Six records therefore give two
        // pages: Cause 4 to Cause 1, then Cause 0 and Lava.
        assertTrue(page1.contains("text 150,79: Cause 4\n") && page1.contains("text 150,199: Cause 1\n"), page1);
        assertTrue(page1.contains("Page 1 of 2"));

        // (570, 315) is the next-page control.
        click(570, 315);
        // Hovering the first row at (200, 85) shows a tooltip with the biome and each item's
        // durability. The boots at 65 of 195 damage keep (195 - 65) * 100 / 195 = 66%.
        String page2 = frame(200, 85);
        assertTrue(page2.contains("text 150,79: Cause 0\n") && page2.contains("text 150,119: Lava\n"), page2);
        assertTrue(page2.contains("tooltip 200,85: \u00A77Biome: \u00A7aplains") && page2.contains("  \u00A77- Iron Boots (66% dur)"), page2);
        click(570, 315);
        assertTrue(frame(0, 0).contains("Page 2 of 2"), "a click past the last page stays there");

        // The dimension filter buttons sit 32 px apart from x 253. The third one leaves only the
        // Lava death, on a single page.
        click(253 + 2 * 32 + 5, 60); // NETH
        String nether = frame(0, 0);
        assertTrue(nether.contains("Page 1 of 1") && nether.contains(": Lava\n") && !nether.contains("Cause"), nether);
        click(253 + 5, 60); // ALL
        // (150, 60) focuses the search box. Lower-case "cause 3" still matches Cause 3 alone, so
        // the search ignores case.
        click(150, 60);
        type("cause 3");
        String found = frame(0, 0);
        assertTrue(found.contains(": Cause 3\n") && !found.contains("Cause 2"), found);

        // The delete control is at x 570, 14 px below the first row's top at 75. Deleting the one
        // match leaves 5 records, and the dashboard total follows.
        click(570, 75 + 14);
        assertEquals(5, json(read("deaths.json")).size());
        tab(0);
        assertTrue(frame(0, 0).contains("Total Deaths\ntext 149,73: 5\n"));
    }

    @Test
    void statisticsDrawCausesDimensionsAndRisk() {
        join("Stats");
        openScreen();
        tab(2);
        // With no deaths recorded, the tab draws only its empty message.
        assertTrue(frame(0, 0).contains("No data available. Record deaths to view charts."));

        String[] causes = {"Lava", "Lava", "Fall Damage", "Fire", "Magic", "Void"};
        // Two Lava deaths in the Nether and four single deaths with other causes in the overworld,
        // 500 blocks apart.
        for (int i = 0; i < causes.length; i++) add(death("sp_Stats", i < 2 ? "minecraft:the_nether" : "minecraft:overworld", i * 500, 0, causes[i], NOW));
        // The stats cached for sp_Stats are dropped so that the reopened screen counts the new
        // records.
        AnalyticsCache.invalidate("sp_Stats");
        openScreen();
        tab(2);
        String frame = frame(0, 0);
        // Five distinct causes give Lava (2), three more single causes, and the last one folded
        // into Other (1).
        assertTrue(frame.contains(": Lava (2)\n") && frame.contains(": Other (1)\n"), frame);
        // The danger score is a dimension's share of deaths times 10: 4 of 6 gives 6.7, 2 of 6
        // gives 3.3, and none gives 0.0 for The End.
        assertTrue(frame.contains(": Overworld: 6.7\n") && frame.contains(": Nether: 3.3\n") && frame.contains(": The End: 0.0\n"));
        // The bar chart draws the overworld count of 4, with dimension labels cut to Over and
        // Neth.
        assertTrue(frame.contains(": 4\n") && frame.contains(": Over\n") && frame.contains(": Neth\n"));
    }

    @Test
    void heatmapCentresOnPlayerPansZoomsAndRecentres() {
        // Two deaths 10 blocks apart where the player stands, at (100, 200), and a third far off
        // at (1000, -1000).
        add(death("sp_Map", "minecraft:overworld", 100, 200, "Lava", NOW), death("sp_Map", "minecraft:overworld", 110, 200, "Magic", NOW),
                death("sp_Map", "minecraft:overworld", 1000, -1000, "Fire", NOW));
        ExampleHost.join(client, "Map", world("overworld"), 100, 64, 200);
        openScreen();
        tab(3);
        // The map centre is at window pixel (362, 176), so the death at the player's position lies
        // under it.
        assertTrue(frame(362, 176).contains("tooltip 362,176: \u00A7cLava"), "first view centred on the player");

        // Thirty steps up reach the zoom cap, and one step down leaves 8 px per block. The Magic
        // death 10 blocks east is drawn at 362 + 80 = 442.
        for (int i = 0; i < 30; i++) client.field_1755.method_25401(300, 100, 0, 1);
        client.field_1755.method_25401(300, 100, 0, -1);
        assertTrue(frame(442, 176).contains("tooltip 442,176: \u00A7cMagic"), "zoom 10 / 1.25 = 8: 10 blocks at 80 px");

        // A click outside the map, then a drag with no press on the map, must not pan. Only the
        // press at the centre, the 80 px drag and the release move the view, putting Lava at 442.
        click(100, 176); // outside the map: no pan
        client.field_1755.method_25403(180, 176, 0, 80, 0);
        client.field_1755.method_25402(362, 176, 0);
        client.field_1755.method_25403(442, 176, 0, 80, 0);
        client.field_1755.method_25406(442, 176, 0);
        assertTrue(frame(442, 176).contains("tooltip 442,176: \u00A7cLava"), "dragged 80 px right");

        // The X field is at x 150, the Z field at 195 and the recentre button at 240, all on y
        // 315. A non-numeric X makes the recentre do nothing.
        click(150, 315);
        type("x");
        click(195, 315);
        type("-1000");
        click(240, 315);
        assertTrue(frame(442, 176).contains("\u00A7cLava"), "a bad X leaves the view");
        click(150, 315);
        // 259 is GLFW_KEY_BACKSPACE, which clears the "x". X 1000 with the Z of -1000 already
        // entered puts the Fire death at the centre.
        client.field_1755.method_25404(259, 0, 0);
        type("1000");
        click(240, 315);
        assertTrue(frame(362, 176).contains("tooltip 362,176: \u00A7cFire"));

        click(150, 315);
        // Typing seven zeros after 1000 gives X 10000000000. The draw must finish within 5 s, and
        // nothing is near enough to show a tooltip.
        type("0000000");
        click(240, 315);
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> frame(362, 176)).contains("tooltip"), "X 10000000000 draws");
    }

    @Test
    void achievementsListSevenWithProgress() {
        join("Ach");
        dieToZombie();
        openScreen();
        tab(4);
        String frame = frame(0, 0);
        for (String name : new String[] {"First Steps", "Frequent Flyer", "Hardcore Lesson", "Gravity's Victim", "Lava Magnet", "Aw Man...", "Immortality Tryout"}) {
            // All seven achievements are listed whether or not they are unlocked.
            assertTrue(frame.contains(": " + name + "\n"), name);
        }
        // After one death, the progress labels include 1/1, 1/10, and 0/60 min for the streak
        // achievement.
        assertTrue(frame.contains(": 1/1\n") && frame.contains(": 1/10\n") && frame.contains(": 0/60 min\n"), frame);
    }

    @Test
    void settingsSaveWritesTheFileAndRefreshes() throws Exception {
        join("Set");
        openScreen();
        tab(5);
        // (150, 60) toggles notifications off.
        click(150, 60);
        // Each + or - moves a radius by 10: overworld 64 to 74 and nether 32 to 22. Twenty-five
        // presses on the End + stop at 200.
        click(290, 90); // overworld +
        click(270, 106); // nether -
        for (int i = 0; i < 25; i++) click(290, 122); // end + past the top
        assertTrue(frame(0, 0).contains(": Notifications: OFF\n"));
        // (150, 314) saves settings.json and posts one chat line.
        click(150, 314);
        JsonObject settings = JsonParser.parseString(read("settings.json")).getAsJsonObject();
        assertFalse(settings.get("showNotifications").getAsBoolean());
        assertEquals(74, settings.get("heatmapRadiusOverworld").getAsInt());
        assertEquals(22, settings.get("heatmapRadiusNether").getAsInt());
        assertEquals(200, settings.get("heatmapRadiusEnd").getAsInt());
        assertEquals(List.of("\u00A77[\u00A7cDeath Analytics\u00A77] \u00A7aSettings saved."), client.field_1705.method_1743().messages);

        // With the screen closed and notifications off, the death is still recorded but adds
        // nothing to chat beyond the save message.
        client.method_1507(null);
        dieToZombie();
        assertEquals(1, DeathAnalytics.deathRepository.getAll().size());
        assertEquals(1, client.field_1705.method_1743().messages.size(), "notifications off: no chat line");
    }

    @Test
    void exportsWriteCsvAndJson() throws Exception {
        // The cause holds a quote and a comma. The CSV must quote the field and double the inner
        // quote.
        add(death("sp_Exp", "minecraft:overworld", 1, 2, "Mob Attack (a\"b,c)", NOW));
        join("Exp");
        openScreen();
        tab(5);
        // CSV export is at (250, 314) and JSON export at (330, 314). Both write into
        // config/exports.
        click(250, 314);
        click(330, 314);
        List<Path> files;
        try (Stream<Path> list = Files.list(config("exports"))) {
            // The assertions below take the first sorted name as the CSV and the second as the
            // JSON.
            files = list.sorted().toList();
        }
        assertEquals(2, files.size());
        List<String> csv = Files.readAllLines(files.get(0));
        assertTrue(files.get(0).getFileName().toString().matches("deaths_export_\\d+\\.csv"));
        // The CSV header has 22 columns.
        assertEquals(22, csv.get(0).split(",").length);
        assertTrue(csv.get(1).contains(",\"Mob Attack (a\"\"b,c)\","), csv.get(1));
        assertEquals(1, json(Files.readString(files.get(1))).size());
        List<String> chat = client.field_1705.method_1743().messages;
        assertTrue(chat.get(0).endsWith("CSV exported to: " + files.get(0).getFileName()) && chat.get(1).endsWith("JSON exported to: " + files.get(1).getFileName()), chat.toString());
    }

    @Test
    void storesKeepABackupAndReadItWhenDamaged() throws Exception {
        // The first add finds no deaths.json to back up. The second copies the one-record file to
        // backups, and the temporary file is gone after the move.
        add(death("sp_Safe", "minecraft:overworld", 0, 0, "Lava", NOW));
        add(death("sp_Safe", "minecraft:overworld", 0, 0, "Fire", NOW));
        assertEquals(1, json(read("backups/deaths.json")).size());
        assertFalse(Files.exists(config("deaths.json.tmp")));

        // A truncated array is not readable JSON, so the relaunch falls back to the one-record
        // backup.
        Files.writeString(config("deaths.json"), "[{\"id\": \"half");
        ExampleHost.launch();
        assertEquals(1, DeathAnalytics.deathRepository.getAll().size());

        // An empty backup is unreadable too, so with both files damaged the store starts empty.
        Files.writeString(config("backups/deaths.json"), "");
        ExampleHost.launch();
        assertEquals(0, DeathAnalytics.deathRepository.getAll().size());
    }
}

/*
 * Base for the host-driven tests. Before each test it points game.dir at a new temporary folder,
 * empties AnalyticsCache and launches ExampleHost. After each test it fires DISCONNECT so any open
 * session is closed. The helpers join a world, kill the player with a zombie, open the screen with
 * J, capture one drawn frame as text, send clicks and typed characters, and add DeathRecords
 * straight to the repository. Stores are read back from config/deathanalytics under the game
 * folder.
 */
package com.bellanex.analytics;

import com.bellanex.analytics.analytics.AnalyticsCache;
import com.bellanex.analytics.client.gui.DeathAnalyticsScreen;
import com.bellanex.analytics.model.DeathRecord;
import com.bellanex.analytics.model.ItemInfo;

import example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.DamageType;
import net.minecraft.Identifier;
import net.minecraft.World;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * Starts the mod through the example host in a new game folder for each test, and drives its
 * screen at the host's 640x360 window: panel 544x306 at (48, 27).
 */
abstract class HostTest {
    /**
     * The panel is centred in the 640x360 window: (640 - 544) / 2 = 48 and (360 - 306) / 2 = 27.
     * Click points in the tests are offsets from X0 and Y0.
     */
    static final int X0 = 48, Y0 = 27, PANEL_W = 544, PANEL_H = 306;

    @TempDir
    Path gameDir;
    class_310 client;

    @BeforeEach
    void startGame() throws Exception {
        // Set before launch so that every store the mod creates lands in this test's own folder.
        System.setProperty("game.dir", gameDir.toString());
        // The cache is static and would otherwise carry stats over from the previous test.
        AnalyticsCache.clear();
        client = ExampleHost.launch();
    }

    @AfterEach
    void leaveWorld() {
        // Running the disconnect listeners closes the active session and deletes
        // session_temp.json, so no session stays open for the next test.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
    }

    Path config(String name) {
        return gameDir.resolve("config/deathanalytics").resolve(name);
    }

    String read(String name) throws Exception {
        return Files.readString(config(name));
    }

    static World world(String dimension) {
        return new World(new Identifier("minecraft", dimension), new Identifier("minecraft", "plains"));
    }

    class_746 join(String level) {
        // Each join spawns at 0, 64, 0 in the overworld. The mod files the world as "sp_" plus
        // this level name.
        return ExampleHost.join(client, level, world("overworld"), 0, 64, 0);
    }

    /** The player is slain by a zombie and respawns at 0, 64, 0. */
    class_1297 dieToZombie() {
        class_1297 zombie = new class_1297(ExampleHost.ZOMBIE);
        ExampleHost.die(client, new class_1282(new DamageType("mob"), zombie),
                class_2561.method_43470("Player was slain by Zombie"));
        ExampleHost.respawn(client, 0, 64, 0);
        return zombie;
    }

    DeathAnalyticsScreen openScreen() {
        // 74 is GLFW_KEY_J. The tick lets the mod react to the key, after which field_1755 holds
        // the screen the tests cast to DeathAnalyticsScreen.
        class_304.onKeyPressed(GLFW.GLFW_KEY_J);
        ExampleHost.tick(client);
        return (DeathAnalyticsScreen) client.field_1755;
    }

    String frame(int mouseX, int mouseY) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The class_332 prints each drawing call as a line such as "text 149,73: 1" or "tooltip
        // 200,85: ...". The tests search the returned text for these lines.
        client.field_1755.method_25394(new class_332(new PrintStream(out, true, StandardCharsets.UTF_8)), mouseX, mouseY, 0);
        return out.toString(StandardCharsets.UTF_8);
    }

    void click(double x, double y) {
        client.field_1755.method_25402(x, y, 0);
        client.field_1755.method_25406(x, y, 0);
    }

    void tab(int index) {
        // Tabs are stacked 22 px apart from Y0 + 20 at X0 + 10. Tab 1 is clicked at (58, 69) and
        // tab 5 at (58, 157).
        click(X0 + 10, Y0 + 20 + index * 22);
    }

    void type(String text) {
        for (char c : text.toCharArray()) client.field_1755.method_25400(c, 0);
    }

    static DeathRecord death(String world, String dimension, double x, double z, String cause, long timestamp) {
        // Builds a record with a random id, y 64, one pair of iron boots at 65 of 195 damage, and
        // fixed biome, weather, time and difficulty. The world name is the id minus its first
        // three characters, so "sp_North" gives "North".
        return new DeathRecord(java.util.UUID.randomUUID().toString(), timestamp, world, world.substring(3), dimension,
                x, 64, z, cause, "death.attack.generic", "generic", null, null, cause + " message", 3,
                List.of(new ItemInfo("minecraft:iron_boots", "Iron Boots", 1, 65, 195, List.of())),
                null, null, "minecraft:plains", "clear", 0, 6000, "Day", "normal");
    }

    static void add(DeathRecord... records) {
        // Each add goes through the repository, which saves deaths.json at once. From the second
        // add on, the previous file is kept as a backup.
        for (DeathRecord record : records) DeathAnalytics.deathRepository.add(record);
    }
}

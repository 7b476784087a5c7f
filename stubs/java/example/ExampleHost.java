package example;

import com.bellanex.analytics.client.analytics.DeathRecorder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.DamageType;
import net.minecraft.EntityType;
import net.minecraft.Identifier;
import net.minecraft.IntegratedServer;
import net.minecraft.Item;
import net.minecraft.SaveProperties;
import net.minecraft.Vec3d;
import net.minecraft.World;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_418;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * The example host, standing in for Fabric Loader and the Minecraft client. It loads the mod from
 * fabric.mod.json, opens a singleplayer world, plays a few hundred ticks, has a zombie kill the
 * player, presses J and renders one frame of the mod's screen, then leaves the world. Where a mixin
 * of the mod would be woven into the game, the host calls what the woven code calls.
 */
public class ExampleHost {
    public static final EntityType ZOMBIE = class_7923.field_41177.register(new Identifier("minecraft", "zombie"), new EntityType());

    public static void main(String[] args) throws Exception {
        class_310 client = launch();
        for (class_304 binding : class_304.REGISTERED) {
            System.out.println("[HOST] key binding " + translate(binding.translationKey) + " (" + translate(binding.category) + ") on key " + binding.code);
        }
        class_2588.TRANSLATIONS.put("death.attack.mob", "%1$s was slain by %2$s");

        World overworld = new World(new Identifier("minecraft", "overworld"), new Identifier("minecraft", "plains"));
        overworld.timeOfDay = 14000;
        class_746 player = join(client, "New World", overworld, 120.5, 64, -40.5);
        player.field_7520 = 7;
        class_1799 helmet = new class_1799(class_7923.field_41178.register(new Identifier("minecraft", "iron_helmet"), new Item("Iron Helmet", 165)), 1);
        helmet.damage = 33;
        player.method_31548().field_7548.set(3, helmet);
        player.mainHand = new class_1799(class_7923.field_41178.register(new Identifier("minecraft", "iron_sword"), new Item("Iron Sword", 250)), 1);
        player.mainHand.method_58657().add(new class_6880<>(new class_1887(class_2561.method_43470("Sharpness")), null), 2);

        player.velocity = new Vec3d(0.1, 0, 0.05);
        for (int i = 0; i < 300; i++) tick(client);

        class_1297 zombie = new class_1297(ZOMBIE);
        die(client, new class_1282(new DamageType("mob"), zombie),
                class_2561.method_43469("death.attack.mob", class_2561.method_43470("Player"), class_2561.method_43470("Zombie")));
        respawn(client, 0, 64, 0);

        class_304.onKeyPressed(GLFW.GLFW_KEY_J);
        tick(client);
        System.out.println("[HOST] screen: " + client.field_1755.getClass().getSimpleName());
        client.field_1755.method_25394(new class_332(System.out), 0, 0, 0);

        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
        System.out.println("[HOST] files under " + FabricLoader.getInstance().getConfigDir().resolve("deathanalytics").toAbsolutePath());
    }

    /**
     * Starts a new game: no listeners or key bindings yet, the mod's language strings loaded, and
     * the entrypoints named in fabric.mod.json created and called, main before client.
     */
    public static class_310 launch() throws Exception {
        ClientTickEvents.END_CLIENT_TICK.clear();
        ClientPlayConnectionEvents.JOIN.clear();
        ClientPlayConnectionEvents.DISCONNECT.clear();
        class_304.REGISTERED.clear();
        class_310 client = new class_310(640, 360);

        JsonObject mod = readJson("/fabric.mod.json");
        String lang = "/assets/" + mod.get("id").getAsString() + "/lang/en_us.json";
        for (Map.Entry<String, JsonElement> entry : readJson(lang).entrySet()) {
            class_2588.TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString());
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        return client;
    }

    /** Opens a singleplayer level with the player standing in the given world, and fires JOIN. */
    public static class_746 join(class_310 client, String levelName, World world, double x, double y, double z) {
        client.server = new IntegratedServer(new SaveProperties(levelName));
        client.field_1724 = new class_746(world, x, y, z);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
        return client.field_1724;
    }

    /** One client tick: the player's tick, with LocalPlayerMixin's call at its TAIL, then END_CLIENT_TICK. */
    public static void tick(class_310 client) {
        class_746 player = client.field_1724;
        if (player != null && player.method_6032() > 0) {
            player.method_5773();
            DeathRecorder.tick(player);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /**
     * The player dies from the source: the 20 death ticks, each with LocalPlayerMixin's call at
     * HEAD, then the death screen, with DeathScreenMixin's call at the end of its constructor.
     */
    public static void die(class_310 client, class_1282 source, class_2561 message) {
        class_746 player = client.field_1724;
        player.health = 0;
        player.recentDamageSource = source;
        for (int i = 0; i < 20; i++) {
            if (player.field_6213 == 0) DeathRecorder.recordDeath(player);
            player.method_6108();
        }
        client.method_1507(new class_418(message, false));
        DeathRecorder.completePendingDeath(message);
    }

    /** Closes the death screen and puts a new player at the spawn point of the same world. */
    public static class_746 respawn(class_310 client, double x, double y, double z) {
        client.method_1507(null);
        client.field_1724 = new class_746(client.field_1724.method_37908(), x, y, z);
        return client.field_1724;
    }

    private static String translate(String key) {
        return class_2588.TRANSLATIONS.getOrDefault(key, key);
    }

    private static JsonObject readJson(String resource) throws Exception {
        try (InputStream in = ExampleHost.class.getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}

package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader: the config folder is &lt;game folder&gt;/config, the game folder
 * being the game.dir system property, or run/ under the working folder.
 */
public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("game.dir", "run")).resolve("config");
    }
}

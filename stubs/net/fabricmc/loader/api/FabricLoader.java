// Stand-in for Fabric Loader's FabricLoader: the config folder lies in the game dir that the launch was given.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Called by the launch with the game's --gameDir. */
    public static void start(Path gameDir) {
        instance = new FabricLoader(gameDir.toAbsolutePath());
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}

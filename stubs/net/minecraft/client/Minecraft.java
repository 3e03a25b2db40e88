// Stand-in for Minecraft 26.3's client: holds the level, player, camera and options that the game sets.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Options options = new Options();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The game's frame; no renderer stands in here, so it draws nothing itself. */
    public void renderFrame(boolean renderLevel) {
    }
}

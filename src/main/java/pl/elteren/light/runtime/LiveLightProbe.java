/*
 * Samples RGB light at a world point from the tracker's sources, occluded by blocks of the client
 * level and scaled by the configured intensity; tick keeps the player's eye-level result in a
 * volatile field that eyeLight() reads.
 */
package pl.elteren.light.runtime;

import net.minecraft.client.Minecraft;

import pl.elteren.light.config.LightConfig;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.engine.RgbLightField;

public final class LiveLightProbe {
    private volatile RgbLight eyeLight = RgbLight.BLACK;
    public RgbLight eyeLight() { return eyeLight; }

    public RgbLight sample(Minecraft client, LightTracker tracker, LightConfig cfg, double x, double y, double z) {
        if (client.level == null || !cfg.dynamicLighting) return RgbLight.BLACK;
        // Percent becomes a factor, e.g. 75 gives 0.75.
        return RgbLightField.sample(x, y, z, tracker.sources(), cfg.intensityPercent / 100.0f, new MinecraftOcclusion(client.level));
    }

    public void tick(Minecraft client, LightTracker tracker, LightConfig cfg) {
        if (client.player == null || client.level == null) { eyeLight = RgbLight.BLACK; return; }
        eyeLight = sample(client, tracker, cfg, client.player.getX(), client.player.getEyeY(), client.player.getZ());
    }
}

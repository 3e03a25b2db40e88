package pl.elteren.light.engine;

import java.util.Set;

/** Vanilla items that give light without being a light-emitting block item. */
public final class LightPalette {
    public static final Set<String> LUMINOUS=Set.of("minecraft:lava_bucket","minecraft:blaze_rod","minecraft:blaze_powder","minecraft:glow_berries","minecraft:glowstone_dust","minecraft:glow_ink_sac","minecraft:fire_charge","minecraft:magma_cream","minecraft:nether_star");
    private LightPalette(){}
}

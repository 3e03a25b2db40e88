/*
 * Registers the block light rules file in the Fabric config directory at startup, which
 * immediately creates or loads it.
 */
package pl.elteren.light;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import pl.elteren.light.engine.BlockLightRules;

public final class ElterenPackLight implements ModInitializer {
    @Override public void onInitialize() {
        BlockLightRules.initialize(FabricLoader.getInstance().getConfigDir().resolve("elteren-pack-light-blocks.properties"));
    }
}

// Stand-in for Minecraft 26.3's Blocks: air, what an empty position of a level holds.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = BuiltInRegistries.BLOCK.register("minecraft:air", new Block(0, false));

    private Blocks() {}
}

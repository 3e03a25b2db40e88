/*
 * Tells the light sampler whether a block cell stops light, reusing one mutable cursor per
 * instance.
 */
package pl.elteren.light.runtime;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import pl.elteren.light.engine.LightOcclusion;

public final class MinecraftOcclusion implements LightOcclusion {
    private final ClientLevel level;
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    public MinecraftOcclusion(ClientLevel level) {
        this.level = level;
    }

    @Override
    public boolean blocks(int x, int y, int z) {
        cursor.set(x, y, z);
        // Cells in unloaded chunks count as blocking.
        if (!level.hasChunkAt(cursor)) return true;
        // Any block with a non-empty collision shape blocks light.
        return !level.getBlockState(cursor).getCollisionShape(level, cursor).isEmpty();
    }
}

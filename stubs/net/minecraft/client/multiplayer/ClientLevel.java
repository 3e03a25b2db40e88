// Stand-in for Minecraft 26.3's ClientLevel: the blocks, loaded chunks and entities that the game puts into it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel {
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Set<Long> chunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) chunks.add(chunkKey(chunkX, chunkZ));
        else chunks.remove(chunkKey(chunkX, chunkZ));
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.contains(chunkKey(chunkX, chunkZ));
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos.asLong());
        else blocks.put(pos.asLong(), state);
    }

    /**
     * Gives the stored state whether or not its chunk is marked loaded; a real client level gives
     * air for blocks in chunks it has not loaded.
     */
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL;
    }
}

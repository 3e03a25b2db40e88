// Stand-in for Minecraft 26.3's BlockBehaviour.BlockStateBase: a block state's block, light emission and collision.
package net.minecraft.world.level.block.state;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
        private final Block block;
        private final int lightEmission;
        private final boolean solid;

        protected BlockStateBase(Block block, int lightEmission, boolean solid) {
            this.block = block;
            this.lightEmission = lightEmission;
            this.solid = solid;
        }

        public Block getBlock() {
            return block;
        }

        public int getLightEmission() {
            return lightEmission;
        }

        /**
         * Only Blocks.AIR counts here; in Minecraft cave air and void air are air too.
         */
        public boolean isAir() {
            return block == Blocks.AIR;
        }

        public VoxelShape getCollisionShape(ClientLevel level, BlockPos pos) {
            return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
        }
    }
}

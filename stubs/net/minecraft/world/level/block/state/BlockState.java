// Stand-in for Minecraft 26.3's BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block block, int lightEmission, boolean solid) {
        super(block, lightEmission, solid);
    }
}

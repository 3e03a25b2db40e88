/*
 * Intercepts every block state's light-emission query before it runs and, when BlockLightRules has
 * an override for the block's registry id, returns that value instead of the vanilla result.
 */
package pl.elteren.light.mixin;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.elteren.light.engine.BlockLightRules;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateEmissionMixin
{
    @Inject(method = "getLightEmission", at = @At("HEAD"), cancellable = true)
    private void elteren$vanillaEmission(CallbackInfoReturnable<Integer> cir)
    {
        BlockBehaviour.BlockStateBase self =
            (BlockBehaviour.BlockStateBase) (Object) this;
        String id =
            BuiltInRegistries.BLOCK.getKey(self.getBlock()).toString();

        // A null result means no override, so cir is left untouched and the original emission
        // method runs as usual.
        Integer value = BlockLightRules.vanillaEmissionOverride(id);
        if (value != null) {
            cir.setReturnValue(value);
        }
    }
}

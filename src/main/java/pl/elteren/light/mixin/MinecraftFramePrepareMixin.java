/*
 * Before each frame is rendered, hands the camera's world position to
 * SodiumRenderPassCoordinator.prepareFrame so lights can be prepared for that frame. It does
 * nothing while no level or player is loaded.
 */
package pl.elteren.light.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elteren.light.render.gpu.SodiumRenderPassCoordinator;

@Mixin(Minecraft.class)
public abstract class MinecraftFramePrepareMixin {
    @Inject(method = "renderFrame", at = @At("HEAD"))
    private void elteren$prepareLightsBeforeFrame(boolean renderLevel,
                                                 CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        // Either one being null means no world is loaded, so there is no camera position to use
        // and frames drawn without a world skip light preparation.
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        Camera camera = minecraft.gameRenderer.mainCamera();
        Vec3 position = camera.position();
        SodiumRenderPassCoordinator.prepareFrame(position.x, position.y, position.z);
    }
}

/*
 * Hooks Sodium's default chunk renderer so that each call to its render method first passes the
 * active render pass and camera transform to SodiumRenderPassCoordinator.beforeDraw. Only two of
 * the eleven target parameters are used; the others are there so the handler signature matches the
 * target method.
 */
package pl.elteren.light.mixin;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuSampler;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderListIterable;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.renderer.oit.OitStage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elteren.light.render.gpu.SodiumRenderPassCoordinator;

/**
 * remap = false makes Mixin look up the target class and method by the names written here, not
 * through a mapping table.
 */
@Mixin(value = DefaultChunkRenderer.class, remap = false)
public abstract class SodiumChunkRendererMixin
{
    /**
     * HEAD runs the hook before any of render's body; the callback info is never cancelled, so
     * Sodium's own drawing continues afterwards.
     */
    @Inject(method = "render", at = @At("HEAD"), remap = false)
    private void elteren$bindLightsToTerrain(ChunkRenderMatrices matrices,
                                            ChunkRenderListIterable lists,
                                            TerrainRenderPass pass,
                                            CameraTransform camera,
                                            FogParameters fog,
                                            boolean indexedDraw,
                                            RenderPass renderPass,
                                            GpuSampler sampler,
                                            GpuBufferSlice transforms,
                                            GpuBuffer uniformBuffer,
                                            OitStage oitStage,
                                            CallbackInfo ci)
    {
        SodiumRenderPassCoordinator.beforeDraw(renderPass, camera);
    }
}

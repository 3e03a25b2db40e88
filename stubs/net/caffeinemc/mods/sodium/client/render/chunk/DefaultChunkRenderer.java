// Stand-in for Sodium 0.9.2's DefaultChunkRenderer: the terrain draw call; no renderer stands behind it, so it draws nothing.
package net.caffeinemc.mods.sodium.client.render.chunk;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuSampler;

import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderListIterable;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.renderer.oit.OitStage;

public class DefaultChunkRenderer {
    public void render(ChunkRenderMatrices matrices, ChunkRenderListIterable lists, TerrainRenderPass pass,
                       CameraTransform camera, FogParameters fog, boolean indexedDraw, RenderPass renderPass,
                       GpuSampler sampler, GpuBufferSlice transforms, GpuBuffer uniformBuffer, OitStage oitStage) {
    }
}

// Stand-in for Sodium 0.9.2's TerrainRenderPass: only named as a parameter of the terrain draw.
package net.caffeinemc.mods.sodium.client.render.chunk.terrain;

public final class TerrainRenderPass {
}

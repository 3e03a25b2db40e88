// Stand-in for Sodium 0.9.2's ChunkRenderMatrices: only named as a parameter of the terrain draw.
package net.caffeinemc.mods.sodium.client.render.chunk;

public final class ChunkRenderMatrices {
}

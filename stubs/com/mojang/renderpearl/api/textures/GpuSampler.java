// Stand-in for the renderpearl GpuSampler: only named as a parameter of Sodium's terrain draw.
package com.mojang.renderpearl.api.textures;

public interface GpuSampler {
}

// Stand-in for the renderpearl GpuBufferSlice: a range of a GPU buffer.
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}

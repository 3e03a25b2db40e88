// Stand-in for the renderpearl CommandEncoder: buffer writes are recorded and take effect on submit.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CommandEncoder {
    private final List<Runnable> pending = new ArrayList<>();

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if (data.remaining() > slice.length()) throw new IllegalArgumentException("Data larger than the slice");
        ByteBuffer copy = ByteBuffer.allocate(data.remaining()).put(data.duplicate()).flip();
        pending.add(() -> slice.buffer().write(slice.offset(), copy));
    }

    public void submit() {
        pending.forEach(Runnable::run);
        pending.clear();
    }

    public RenderPass createRenderPass() {
        return new RenderPass();
    }
}

// Stand-in for the renderpearl GpuBuffer: keeps the bytes written to it so that they can be read back.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final ByteBuffer contents;
    private boolean closed;

    public GpuBuffer(String label, int usage, long size) {
        this.label = label;
        this.contents = ByteBuffer.allocate(Math.toIntExact(size));
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, contents.capacity());
    }

    /** Copies data into the buffer at offset; the device does this when a write is submitted. */
    public void write(long offset, ByteBuffer data) {
        if (closed) throw new IllegalStateException("Buffer " + label + " is closed");
        contents.put(Math.toIntExact(offset), data, data.position(), data.remaining());
    }

    /** A read-only view of what the buffer holds. */
    public ByteBuffer contents() {
        return contents.asReadOnlyBuffer();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}

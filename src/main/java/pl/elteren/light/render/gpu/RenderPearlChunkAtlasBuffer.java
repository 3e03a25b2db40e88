/*
 * Keeps one GPU buffer for the chunk light atlas, replacing it with a larger one when a snapshot
 * exceeds the current capacity and otherwise reusing it. Each upload records a write command and
 * submits it immediately. bind attaches the buffer to a render pass only after at least one
 * upload.
 */
package pl.elteren.light.render.gpu;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;

import java.nio.ByteBuffer;

import pl.elteren.light.runtime.ChunkLightAtlas;

/** GPU buffer holding the chunk-indexed RGB light atlas. */
public final class RenderPearlChunkAtlasBuffer implements AutoCloseable {
  private final GpuDevice device;
  private GpuBuffer buffer;
  private int capacityBytes;
  private boolean ready;

  public RenderPearlChunkAtlasBuffer(GpuDevice device) { this.device = device; }

  public void upload(ChunkLightAtlas.Snapshot atlas) {
    // A read-only view keeps the snapshot's own buffer position unchanged; only the bytes from its
    // position to its limit are sent.
    ByteBuffer data = atlas.bytes().asReadOnlyBuffer();
    int size = data.remaining();
    // Capacity only grows: a smaller snapshot reuses the larger buffer and writes from its start,
    // leaving older bytes after the new data.
    if (buffer == null || size > capacityBytes) {
      if (buffer != null) buffer.close();
      capacityBytes = size;
      buffer = device.createBuffer(() -> "Elteren RGB chunk-indexed atlas", 128 | 8, capacityBytes);
    }
    CommandEncoder encoder = device.createCommandEncoder();
    encoder.writeToBuffer(buffer.slice(), data);
    encoder.submit();
    ready = true;
  }

  public void bind(RenderPass pass) {
    // Before the first upload, or after close, nothing is bound.
    if (ready && buffer != null) pass.setUniform("ElterenLightAtlas", buffer.slice());
  }

  @Override
  public void close() {
    ready = false;
    if (buffer != null) buffer.close();
    buffer = null;
  }
}

/*
 * Rebuilds one reused GpuLightBuffer each frame from an immutable copy of the given sources, and
 * counts how many frames have begun so callers can tell frames apart by serial.
 */
package pl.elteren.light.render;

import java.util.List;

import pl.elteren.light.engine.LightSource;

/** Owns one upload buffer reused across frames. */
public final class LightFrame {
  private final GpuLightBuffer buffer = new GpuLightBuffer();
  private long frameSerial;

  public void beginFrame(List<LightSource> sources, double cameraX, double cameraY,
      double cameraZ) {
    // List.copyOf throws NullPointerException for a null list or any null element.
    buffer.update(List.copyOf(sources), cameraX, cameraY, cameraZ,
        GpuLightBuffer.MAX_GPU_LIGHTS);
    frameSerial++;
  }

  public GpuLightBuffer buffer() {
    return buffer;
  }

  public long frameSerial() {
    return frameSerial;
  }
}

package pl.elteren.light.render.gpu;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import pl.elteren.light.render.GpuLightBuffer;

/** Explicit 8208-byte std140 layout: a 16-byte header followed by 256 light records. */
public final class RenderPearlLightUniformPayload {
  public static final int HEADER_BYTES = 16;
  public static final int LIGHT_STRIDE_BYTES = 32;
  public static final int CAPACITY = GpuLightBuffer.MAX_GPU_LIGHTS;
  public static final int BYTE_SIZE = HEADER_BYTES + CAPACITY * LIGHT_STRIDE_BYTES;

  private final ByteBuffer data;
  private int count;

  public RenderPearlLightUniformPayload() {
    data = ByteBuffer.allocateDirect(BYTE_SIZE).order(ByteOrder.nativeOrder());
  }

  public void update(GpuLightBuffer lights) {
    update(lights, 0, 0);
  }

  /**
   * Writes the header with the light count and the number of moving lights,
   * clamped to the light count, followed by the packed light records.
   */
  public void update(GpuLightBuffer lights, int dynamicCount) {
    update(lights, dynamicCount, 0);
  }

  /** debugMode is clamped to 0..3. */
  public void update(GpuLightBuffer lights, int dynamicCount, int debugMode) {
    if (lights == null) throw new IllegalArgumentException("lights");
    int n = lights.count();
    if (n < 0 || n > CAPACITY) throw new IllegalArgumentException("light count");
    data.clear();
    data.putInt(n).putInt(Math.clamp(dynamicCount, 0, n)).putInt(Math.clamp(debugMode, 0, 3)).putInt(0);
    FloatBuffer source = lights.readOnlyData();
    for (int i = 0; i < n * GpuLightBuffer.FLOATS_PER_LIGHT; i++) data.putFloat(source.get());
    while (data.position() < BYTE_SIZE) data.putLong(0L);
    data.flip();
    count = n;
  }

  public int count() { return count; }
  public ByteBuffer readOnlyData() { return data.asReadOnlyBuffer().order(data.order()); }
}

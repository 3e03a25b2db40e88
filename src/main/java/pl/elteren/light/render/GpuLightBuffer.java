/*
 * Packs up to a requested number of light sources into a fixed direct float buffer for GPU upload,
 * storing each position relative to the given camera point. update rewrites the buffer from the
 * start and then flips it, so readers see exactly count() lights. readOnlyData shares the contents
 * without letting callers move this buffer's position or limit.
 */
package pl.elteren.light.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import pl.elteren.light.engine.LightSource;

/** Packed direct buffer per light: camera-relative position(3), radius(1), color(3), power(1). */
public final class GpuLightBuffer {
  public static final int FLOATS_PER_LIGHT = 8;
  public static final int MAX_GPU_LIGHTS = 256;
  private final FloatBuffer data =
      ByteBuffer.allocateDirect(MAX_GPU_LIGHTS * FLOATS_PER_LIGHT * Float.BYTES)
          .order(ByteOrder.nativeOrder()).asFloatBuffer();
  private int count;

  public void update(List<LightSource> sources, double cx, double cy, double cz, int limit) {
    if (sources == null) throw new IllegalArgumentException("sources");
    // Negative limits become zero and anything above 256 is capped, so writes can never overrun
    // the buffer; for example, a limit of 300 packs at most 256 lights.
    int n = Math.clamp(limit, 0, MAX_GPU_LIGHTS);
    data.clear();
    // Lights with a NaN or infinite coordinate are dropped before the limit is applied, so they do
    // not use up slots; the remaining sources keep their list order and are not sorted.
    List<LightSource> selected = sources.stream()
      .filter(light -> Double.isFinite(light.x()) && Double.isFinite(light.y())
        && Double.isFinite(light.z()))
      .limit(n)
      .toList();
    for (LightSource s : selected) data.put((float) (s.x() - cx)).put((float) (s.y() - cy))
        .put((float) (s.z() - cz)).put(s.radius()).put(s.color().red()).put(s.color().green())
        .put(s.color().blue()).put(s.power());
    count = selected.size();
    // Flip sets the limit to the written length, so 3 lights give 24 floats readable from position
    // 0.
    data.flip();
  }

  private static double distanceSquared(LightSource s, double x, double y, double z) {
    double dx = s.x() - x, dy = s.y() - y, dz = s.z() - z;
    return dx * dx + dy * dy + dz * dz;
  }

  public int count() {
    return count;
  }

  public FloatBuffer readOnlyData() {
    return data.asReadOnlyBuffer();
  }
}

/*
 * Manages the GL buffer and texture-buffer handles through a LightGpuBackend, creating both lazily
 * on the first upload and releasing them once on close. Each upload copies the packed lights into
 * the existing buffer and records their count. bind attaches the texture to the unit fixed at
 * construction. A handle of 0 means it was never created, and after close both upload and bind
 * throw.
 */
package pl.elteren.light.render.gpu;

import java.nio.FloatBuffer;

import pl.elteren.light.render.GpuLightBuffer;

/** Owns the GL lifetime of the light buffer and its texture-buffer view. */
public final class LightGpuManager implements AutoCloseable {
  /**
   * Sized for the full maximum of 256 lights times 8 floats, which is 2048 floats, so storage is
   * allocated once and never grows.
   */
  public static final int FLOAT_CAPACITY = GpuLightBuffer.MAX_GPU_LIGHTS
      * GpuLightBuffer.FLOATS_PER_LIGHT;
  private final LightGpuBackend backend;
  private final int textureUnit;
  private int bufferId;
  private int textureId;
  private int count;
  private boolean closed;

  public LightGpuManager(LightGpuBackend backend, int textureUnit) {
    if (backend == null) throw new IllegalArgumentException("backend");
    if (textureUnit < 0) throw new IllegalArgumentException("textureUnit");
    this.backend = backend;
    this.textureUnit = textureUnit;
  }

  public void upload(GpuLightBuffer lightData) {
    if (closed) throw new IllegalStateException("GPU manager closed");
    if (lightData == null) throw new IllegalArgumentException("lightData");
    if (bufferId == 0) {
      bufferId = backend.createBuffer();
      if (bufferId == 0) throw new IllegalStateException("Cannot create GL buffer");
      textureId = backend.createTextureBuffer(bufferId, FLOAT_CAPACITY);
      // If the texture cannot be created, the buffer that was just made is deleted and bufferId is
      // reset, so the next upload retries both steps instead of keeping a half-built pair.
      if (textureId == 0) {
        backend.deleteBuffer(bufferId);
        bufferId = 0;
        throw new IllegalStateException("Cannot create texture buffer");
      }
    }
    FloatBuffer data = lightData.readOnlyData();
    backend.upload(bufferId, data);
    count = lightData.count();
  }

  public void bind() {
    // Calling bind before any successful upload fails here, because textureId is still 0.
    if (closed || textureId == 0) throw new IllegalStateException("GPU buffer not initialized");
    backend.bind(textureId, textureUnit);
  }

  public int count() { return count; }
  public int textureUnit() { return textureUnit; }

  @Override
  public void close() {
    // Repeated close calls do nothing, so each GL object is deleted only once.
    if (closed) return;
    closed = true;
    if (textureId != 0) backend.deleteTexture(textureId);
    if (bufferId != 0) backend.deleteBuffer(bufferId);
    textureId = 0;
    bufferId = 0;
    count = 0;
  }
}

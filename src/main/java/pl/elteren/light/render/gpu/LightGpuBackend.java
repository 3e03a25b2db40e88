package pl.elteren.light.render.gpu;

import java.nio.FloatBuffer;

/** GL operations used to manage the light texture buffer. */
public interface LightGpuBackend {
  int createBuffer();
  int createTextureBuffer(int bufferId, int floatCapacity);
  void upload(int bufferId, FloatBuffer packedLights);
  void bind(int textureId, int textureUnit);
  void deleteTexture(int textureId);
  void deleteBuffer(int bufferId);
}

/*
 * Implements LightGpuBackend with OpenGL texture buffers: a buffer object holds the packed floats
 * and a texture views it as RGBA32F, so each 8-float light spans two texels. Storage is allocated
 * once at full capacity, and later uploads overwrite it from offset 0.
 */
package pl.elteren.light.render.gpu;

import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

/** LWJGL backend storing packed lights in an RGBA32F texture-buffer object. */
public final class Lwjgl33LightBackend implements LightGpuBackend {
  @Override
  public int createBuffer() {
    return GL15.glGenBuffers();
  }

  @Override
  public int createTextureBuffer(int bufferId, int floatCapacity) {
    int texture = GL11Texture.gen();
    GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, bufferId);
    // Allocates floatCapacity times 4 bytes with no initial data, so 2048 floats give 8192 bytes;
    // the long cast keeps the byte count out of int arithmetic.
    GL15.glBufferData(GL31.GL_TEXTURE_BUFFER, (long) floatCapacity * Float.BYTES,
        GL15.GL_DYNAMIC_DRAW);
    GL11Texture.bind(texture);
    GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL30.GL_RGBA32F, bufferId);
    // Both bindings are reset to 0 so this setup leaves no texture-buffer binding behind for other
    // rendering code.
    GL11Texture.bind(0);
    GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
    return texture;
  }

  @Override
  public void upload(int bufferId, FloatBuffer packedLights) {
    GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, bufferId);
    // Writes only the FloatBuffer's remaining floats at offset 0, and texels past them keep
    // earlier contents, so shaders must read only up to the uploaded light count.
    GL15.glBufferSubData(GL31.GL_TEXTURE_BUFFER, 0, packedLights);
    GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
  }

  @Override
  public void bind(int textureId, int textureUnit) {
    GL13.glActiveTexture(GL13.GL_TEXTURE0 + textureUnit);
    GL11Texture.bind(textureId);
  }

  @Override
  public void deleteTexture(int textureId) {
    GL11Texture.delete(textureId);
  }

  @Override
  public void deleteBuffer(int bufferId) {
    GL15.glDeleteBuffers(bufferId);
  }

  private static final class GL11Texture {
    static int gen() { return GL11.glGenTextures(); }
    static void bind(int id) { GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, id); }
    static void delete(int id) { GL11.glDeleteTextures(id); }
  }
}

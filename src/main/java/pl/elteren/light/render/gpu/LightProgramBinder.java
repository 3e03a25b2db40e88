/*
 * Binds a LightGpuManager's light texture to a shader program and sets the sampler unit, light
 * count and intensity uniforms, returning false without binding when any input or uniform location
 * is invalid.
 */
package pl.elteren.light.render.gpu;

import java.util.Objects;

/** Binds the light texture buffer and its uniforms to a shader program. */
public final class LightProgramBinder {
  private final UniformApi uniforms;
  public LightProgramBinder(UniformApi uniforms) { this.uniforms = Objects.requireNonNull(uniforms); }

  public boolean bind(int activeProgram, LightGpuManager lights, float intensity) {
    // Zero or negative program ids and NaN, infinite or negative intensity are rejected; for
    // example, an intensity of -0.5 returns false.
    if (activeProgram <= 0 || lights == null || !Float.isFinite(intensity) || intensity < 0f) return false;
    int sampler = uniforms.location(activeProgram, "spl_LightData");
    int count = uniforms.location(activeProgram, "spl_LightCount");
    int scalar = uniforms.location(activeProgram, "spl_Intensity");
    // A location below zero for any of the three uniforms aborts before lights.bind, so no texture
    // is bound.
    if (sampler < 0 || count < 0 || scalar < 0) return false;
    lights.bind();
    uniforms.integer(sampler, lights.textureUnit());
    uniforms.integer(count, lights.count());
    uniforms.scalar(scalar, intensity);
    return true;
  }

  /** Uniform operations needed by the binder. */
  public interface UniformApi {
    int location(int program, String name);
    void integer(int location, int value);
    void scalar(int location, float value);
  }
}

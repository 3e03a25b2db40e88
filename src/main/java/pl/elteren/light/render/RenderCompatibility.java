/*
 * Maps which rendering mods are present to one backend in priority order: an active Iris shader
 * pack wins, then Sodium, then vanilla when Iris is absent.
 */
package pl.elteren.light.render;

/** Chooses the rendering backend for the installed client stack. */
public final class RenderCompatibility {
  public enum Backend { VANILLA, SODIUM, IRIS_SHADERPACK, UNKNOWN }
  public record Environment(boolean sodiumLoaded, boolean irisLoaded, boolean irisShaderpackActive) {}

  public static Backend choose(Environment env) {
    if (env.irisShaderpackActive()) return Backend.IRIS_SHADERPACK;
    if (env.sodiumLoaded()) return Backend.SODIUM;
    // Iris loaded without Sodium and without an active pack falls through to UNKNOWN.
    if (!env.irisLoaded()) return Backend.VANILLA;
    return Backend.UNKNOWN;
  }

  private RenderCompatibility() {}
}

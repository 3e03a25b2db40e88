/*
 * Adapts LightProgramBinder to LWJGL's GL20 uniform calls and applies it to whichever program is
 * current, read from GL_CURRENT_PROGRAM at call time. One shared binder serves every call because
 * the adapter holds no state.
 */
package pl.elteren.light.render.gpu;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/** Binds lights to the currently active GL program through LWJGL. */
public final class LwjglLightProgramBinder {
  private static final LightProgramBinder INSTANCE = new LightProgramBinder(
      new LightProgramBinder.UniformApi() {
        @Override public int location(int program, String name) {
          return GL20.glGetUniformLocation(program, name);
        }
        @Override public void integer(int location, int value) { GL20.glUniform1i(location, value); }
        @Override public void scalar(int location, float value) { GL20.glUniform1f(location, value); }
      });
  private LwjglLightProgramBinder() {}
  public static boolean bindCurrentProgram(LightGpuManager manager, float intensity) {
    // When no program is active the query returns 0, which bind rejects, so the result is false.
    return INSTANCE.bind(GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM), manager, intensity);
  }
}

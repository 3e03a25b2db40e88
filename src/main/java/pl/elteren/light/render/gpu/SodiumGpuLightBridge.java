/*
 * A static bridge that, on each terrain render, copies the client's current light sources into a
 * camera-relative GpuLightBuffer and uploads it through a LightGpuManager on texture unit 7, then
 * binds that data to whichever shader is active. Any runtime or linkage failure sets a shared
 * failed flag that stops both uploads and binding until shutdown resets the bridge.
 */
package pl.elteren.light.render.gpu;

import pl.elteren.light.ElterenPackLightClient;
import pl.elteren.light.render.GpuLightBuffer;

/** Uploads light frames to the GPU and binds them to the active shader program. */
public final class SodiumGpuLightBridge {
  private static LightGpuManager manager;
  private static GpuLightBuffer frame;
  private static boolean failed;
  private static long uploadCount;

  private SodiumGpuLightBridge() {}

  public static void onTerrainRender(double cameraX, double cameraY, double cameraZ) {
    // A null CONFIG skips the frame without marking failure, so a later call can still start the
    // bridge.
    if (failed || ElterenPackLightClient.CONFIG == null) return;
    try {
      // The manager and the frame buffer are created together on first use, so GL objects appear
      // only once a terrain render actually reaches this point.
      if (manager == null) {
        manager = new LightGpuManager(new Lwjgl33LightBackend(), 7);
        frame = new GpuLightBuffer();
      }
      frame.update(ElterenPackLightClient.LIGHTS.sources(), cameraX, cameraY, cameraZ,
        GpuLightBuffer.MAX_GPU_LIGHTS);
      manager.upload(frame);
      uploadCount++;
    } catch (RuntimeException | LinkageError exception) {
      failed = true;
      System.err.println("[Elteren Pack Light] Disabled GPU upload bridge after an error: "
          + exception);
    }
  }

  public static LightGpuManager manager() { return manager; }

  /** Binds the uploaded lights to the currently active shader program. */
  public static boolean bindActiveShader() {
    if (failed || manager == null) return false;
    try {
      return LwjglLightProgramBinder.bindCurrentProgram(manager, 0.85f);
    } catch (RuntimeException | LinkageError ex) {
      failed = true;
      System.err.println("[Elteren Pack Light] Shader binding disabled: " + ex);
      return false;
    }
  }

  public static long uploadCount() { return uploadCount; }
  public static boolean failed() { return failed; }

  /** Releases GPU resources and resets the bridge state. */
  public static void shutdown() {
    if (manager != null) manager.close();
    manager = null;
    frame = null;
    // Clearing failed lets a later onTerrainRender rebuild the manager and buffer from scratch.
    failed = false;
    uploadCount = 0;
  }
}

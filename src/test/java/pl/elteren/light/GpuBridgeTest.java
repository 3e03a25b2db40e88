/*
 * Tests the GPU upload path against a backend that records its calls instead of using GL.
 * LightGpuManager creates its buffer and texture buffer on the first upload, reuses them
 * afterwards, and deletes the texture before the buffer when closed. After close, or after a
 * failed texture, upload and bind throw IllegalStateException. LightProgramBinder sets its
 * uniforms only when all three locations are found, and the Sodium bridge turns itself off when
 * there is no GL context.
 */
package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pl.elteren.light.engine.LightSource;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.render.GpuLightBuffer;
import pl.elteren.light.render.gpu.LightGpuBackend;
import pl.elteren.light.render.gpu.LightGpuManager;
import pl.elteren.light.render.gpu.LightProgramBinder;
import pl.elteren.light.render.gpu.SodiumGpuLightBridge;

class GpuBridgeTest {
    /** Records the GL calls; texture ids come from the given value. */
    private static final class RecordingBackend implements LightGpuBackend {
        final List<String> calls = new ArrayList<>();
        /**
         * This is the texture id createTextureBuffer returns. 0 makes the manager treat the
         * texture as failed.
         */
        final int texture;
        RecordingBackend(int texture) { this.texture = texture; }
        @Override public int createBuffer() { calls.add("createBuffer"); return 3; }
        @Override public int createTextureBuffer(int buffer, int floats) { calls.add("texture " + buffer + " " + floats); return texture; }
        @Override public void upload(int buffer, FloatBuffer lights) { calls.add("upload " + buffer + " " + lights.remaining()); }
        @Override public void bind(int texture, int unit) { calls.add("bind " + texture + " " + unit); }
        @Override public void deleteTexture(int texture) { calls.add("deleteTexture " + texture); }
        @Override public void deleteBuffer(int buffer) { calls.add("deleteBuffer " + buffer); }
    }

    private static GpuLightBuffer oneLight() {
        GpuLightBuffer lights = new GpuLightBuffer();
        lights.update(List.of(new LightSource(1, 2, 3, 4f, 1f, RgbLight.BLACK)), 0, 0, 0, 256);
        return lights;
    }

    @Test
    void managerCreatesItsBufferOnceAndDeletesItOnClose() {
        RecordingBackend backend = new RecordingBackend(5);
        // 7 is the texture unit, as the later "bind 5 7" call shows.
        LightGpuManager manager = new LightGpuManager(backend, 7);
        manager.upload(oneLight());
        manager.upload(oneLight());
        manager.bind();
        manager.close();
        // The texture is sized for 2048 floats (256 lights of 8 floats), but each upload sends
        // only the 8 floats of the one light. The buffer and texture are created once across the
        // two uploads.
        assertEquals(List.of("createBuffer", "texture 3 2048", "upload 3 8", "upload 3 8", "bind 5 7",
                "deleteTexture 5", "deleteBuffer 3"), backend.calls);
        assertThrows(IllegalStateException.class, () -> manager.upload(oneLight()));
    }

    @Test
    void managerDeletesTheBufferWhenTheTextureCannotBeMade() {
        // When the texture id is 0, the buffer that was just made is deleted and upload throws.
        // Bind then throws as well, since nothing was ever set up.
        RecordingBackend backend = new RecordingBackend(0);
        LightGpuManager manager = new LightGpuManager(backend, 7);
        assertThrows(IllegalStateException.class, () -> manager.upload(oneLight()));
        assertEquals(List.of("createBuffer", "texture 3 2048", "deleteBuffer 3"), backend.calls);
        assertThrows(IllegalStateException.class, manager::bind);
    }

    @Test
    void binderSetsTheUniformsOnlyWhenAllExist() {
        List<String> set = new ArrayList<>();
        // The intensity uniform is missing, and a missing name resolves to -1.
        Map<String, Integer> locations = new HashMap<>(Map.of("spl_LightData", 1, "spl_LightCount", 2));
        LightProgramBinder binder = new LightProgramBinder(new LightProgramBinder.UniformApi() {
            @Override public int location(int program, String name) { return locations.getOrDefault(name, -1); }
            @Override public void integer(int location, int value) { set.add(location + "=" + value); }
            @Override public void scalar(int location, float value) { set.add(location + "=" + value); }
        });
        RecordingBackend backend = new RecordingBackend(5);
        LightGpuManager manager = new LightGpuManager(backend, 7);
        manager.upload(oneLight());
        // With one location missing, bind returns false and sets none of the uniforms, not even
        // the two that were found.
        assertFalse(binder.bind(9, manager, .85f));
        assertEquals(List.of(), set);
        locations.put("spl_Intensity", 3);
        assertTrue(binder.bind(9, manager, .85f));
        // The data sampler is set to unit 7, the count to 1 and the intensity to .85. The texture
        // bind on unit 7 comes after these.
        assertEquals(List.of("1=7", "2=1", "3=0.85"), set);
        assertEquals("bind 5 7", backend.calls.get(backend.calls.size() - 1));
    }

    @Test
    void bridgeWithoutAGlContextDisablesItself() {
        // There is no GL context in the tests, so the first terrain render marks the bridge as
        // failed and nothing is uploaded. Shutdown clears the failed flag.
        SodiumGpuLightBridge.onTerrainRender(0, 64, 0);
        assertTrue(SodiumGpuLightBridge.failed());
        assertEquals(0, SodiumGpuLightBridge.uploadCount());
        assertFalse(SodiumGpuLightBridge.bindActiveShader());
        SodiumGpuLightBridge.shutdown();
        assertFalse(SodiumGpuLightBridge.failed());
    }
}

/*
 * Runs the example game tick by tick and reads back the uniform buffers bound on the terrain
 * render pass: the moving-light buffer and the chunk light atlas. It also checks the failure,
 * binding, shutdown and diagnostics counters kept by SodiumRenderPassCoordinator. The config is a
 * global static, so it is replaced with defaults after each test.
 */
package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pl.elteren.light.config.LightConfig;
import pl.elteren.light.example.ExampleGame;
import pl.elteren.light.render.gpu.SodiumRenderPassCoordinator;

class FrameUploadTest {
    /**
     * The scene has a player holding a torch at the origin and a torch placed at (3, 64, 0). The
     * helper returns the render pass of the first tick.
     */
    private static RenderPass frame(String renderDistance) {
        ExampleGame.load(List.of("renderDistance " + renderDistance, "player 0.5 64 0.5 minecraft:torch",
                "block minecraft:torch 3 64 0"));
        return ExampleGame.tick();
    }

    private static ByteBuffer read(RenderPass pass, String uniform) {
        // The contents are read in native byte order, because that is the order the ints and
        // floats are expected in.
        return pass.uniforms().get(uniform).buffer().contents().order(ByteOrder.nativeOrder());
    }

    @AfterEach
    void restoreConfig() {
        ElterenPackLightClient.CONFIG = new LightConfig();
    }

    @Test
    void frameUploadsTheMovingLightsAndTheChunkAtlas() {
        ByteBuffer lights = read(frame("1"), "ElterenLights");
        // 8208 bytes is a 16-byte header plus 256 records of 32 bytes each.
        assertEquals(8208, lights.capacity());
        assertEquals(List.of(1, 1, 0), List.of(lights.getInt(0), lights.getInt(4), lights.getInt(8)));
        // Only the held torch is a moving light. Its y relative to the camera is 65.1 - 65.62, its
        // radius is 3, its red channel is 1, and the float at byte 44 is its intensity .5.
        assertEquals(List.of(0f, (float) (65.1 - 65.62), 0f, 3f, 1f, .5f),
                List.of(lights.getFloat(16), lights.getFloat(20), lights.getFloat(24), lights.getFloat(28),
                        lights.getFloat(32), lights.getFloat(44)));
        assertEquals(0f, lights.getFloat(48), "no second record");

        // The atlas is read from the next tick's pass, not from the first one.
        ByteBuffer atlas = read(ExampleGame.tick(), "ElterenLightAtlas");
        assertEquals(List.of(1, -1, -1, 3), List.of(atlas.getInt(0), atlas.getInt(4), atlas.getInt(8), atlas.getInt(12)));
        assertNotEquals(0, atlas.getInt(28), "the voxel field follows the lights");
        // Chunk entries are 8 bytes each from byte 32, in rows of 3 starting at chunk (-1, -1).
        // Chunk (0, 0) is entry (0+1) + (0+1)*3 = 4, and chunk (0, -1) is entry 1.
        assertEquals(List.of(1, 1), List.of(atlas.getInt(32 + 4 * 8 + 4), atlas.getInt(32 + 1 * 8 + 4)),
                "the placed torch reaches chunks 0,0 and 0,-1");
        assertEquals(2, SodiumRenderPassCoordinator.diagnosticAtlasReferences());
    }

    @Test
    void debugModeComesFromTheConfig() {
        ElterenPackLightClient.CONFIG.rgbDebugMode = "strength";
        // The debug mode name "strength" appears as 2 in the third header int.
        assertEquals(2, read(frame("1"), "ElterenLights").getInt(8));
    }

    @Test
    void oversizedAtlasFallsBackToTheEmptyOne() {
        long failures = SodiumRenderPassCoordinator.diagnosticAtlasFailures();
        // A render distance of 65 makes the atlas too large. The failure counter rises by one and
        // an empty fallback atlas is bound in its place.
        ByteBuffer atlas = read(frame("65"), "ElterenLightAtlas");
        assertEquals(failures + 1, SodiumRenderPassCoordinator.diagnosticAtlasFailures());
        assertEquals(List.of(0, 0, 1, 10, 0), List.of(atlas.getInt(4), atlas.getInt(8), atlas.getInt(12),
                atlas.getInt(32), atlas.getInt(36)));
    }

    @Test
    void terrainDrawBindsBothBuffers() {
        frame("1");
        long draws = SodiumRenderPassCoordinator.diagnosticDrawSubmissions();
        RenderPass pass = ExampleGame.tick();
        // The terrain pass binds both uniforms in this order and counts exactly one draw
        // submission.
        assertEquals(List.of("ElterenLights", "ElterenLightAtlas"), List.copyOf(pass.uniforms().keySet()));
        assertEquals(draws + 1, SodiumRenderPassCoordinator.diagnosticDrawSubmissions());
    }

    @Test
    void clientStoppingClosesTheBuffers() {
        RenderPass pass = frame("1");
        // Firing the stopping event closes every buffer that the pass had bound.
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(Minecraft.getInstance());
        assertTrue(pass.uniforms().values().stream().allMatch(slice -> slice.buffer().isClosed()));
        GpuBufferSlice next = ExampleGame.tick().uniforms().get("ElterenLights");
        assertFalse(next.buffer().isClosed(), "the next frame makes new buffers");
    }

    @Test
    void diagnosticsReportIsWrittenEvery200Ticks() throws Exception {
        Path report = LaunchSession.GAME_DIR.resolve("config/elteren-pack-light-diagnostics.txt");
        Files.deleteIfExists(report);
        frame("1");
        // The first frame plus 199 more ticks makes 200 ticks, which is when the report is
        // expected on disk.
        for (int i = 1; i < 200; i++) ExampleGame.tick();
        String text = Files.readString(report);
        assertTrue(text.startsWith("Elteren Pack Light RGB diagnostics (0.9.42)\n"), text);
        assertTrue(text.contains("indexedColoredSources=1\n"), text);
        assertFalse(text.contains("renderDrawBindings=0\n"), text);
    }
}

/*
 * Covers how lights go from the tracker to the GPU. FrameExchange publishes immutable snapshots
 * that carry a generation number. LightFrame and GpuLightBuffer pack camera-relative records of
 * eight floats each, up to a limit. The uniform payload writes a header of ints followed by the
 * records and clears the records it no longer uses.
 */
package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.elteren.light.engine.LightSource;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.render.FrameExchange;
import pl.elteren.light.render.GpuLightBuffer;
import pl.elteren.light.render.LightFrame;
import pl.elteren.light.render.gpu.RenderPearlLightUniformPayload;

class FrameSnapshotTest {
    private static LightSource light(double x) {
        return new LightSource(x, 64, 0, 5f, .5f, new RgbLight(1f, .5f, 0f));
    }

    @Test
    void exchangePublishesImmutableGenerations() {
        FrameExchange exchange = new FrameExchange();
        List<LightSource> sources = new ArrayList<>(List.of(light(1)));
        // The snapshot does not change when the source list is changed after publish. Publish
        // gives generation 1, and clear gives generation 2 with no lights.
        exchange.publish(sources);
        sources.add(light(2));
        assertEquals(new FrameExchange.Snapshot(1, List.of(light(1))), exchange.read());
        exchange.clear();
        assertEquals(new FrameExchange.Snapshot(2, List.of()), exchange.read());
    }

    @Test
    void frameBufferPacksCameraRelativeLightsUpToTheLimit() {
        LightFrame frame = new LightFrame();
        // With the camera at (8, 60, 0), light(10) becomes (2, 4, 0), then radius 5, colour (1,
        // .5, 0) and intensity .5. The second record starts at float 8 with x = 20 - 8 = 12,
        // giving 16 floats for two lights.
        frame.beginFrame(List.of(light(10), light(20)), 8, 60, 0);
        assertEquals(1, frame.frameSerial());
        FloatBuffer data = frame.buffer().readOnlyData();
        assertEquals(16, data.remaining());
        assertEquals(List.of(2f, 4f, 0f, 5f, 1f, .5f, 0f, .5f, 12f), List.of(data.get(0), data.get(1), data.get(2),
                data.get(3), data.get(4), data.get(5), data.get(6), data.get(7), data.get(8)));
        GpuLightBuffer limited = new GpuLightBuffer();
        // The last argument is the limit, so only one of the two lights is kept.
        limited.update(List.of(light(10), light(20)), 0, 0, 0, 1);
        assertEquals(1, limited.count());
    }

    @Test
    void payloadClampsItsCountsAndZeroFills() {
        GpuLightBuffer lights = new GpuLightBuffer();
        lights.update(List.of(light(1), light(2)), 0, 0, 0, 256);
        RenderPearlLightUniformPayload payload = new RenderPearlLightUniformPayload();
        // The header reads count 2, then 2 and 3 for the 5 and 9 passed in, so both values are
        // clamped. The records start at byte 16, and the second record's x (light(2) with the
        // camera at 0) is at 16 + 32.
        payload.update(lights, 5, 9);
        ByteBuffer data = payload.readOnlyData();
        assertEquals(List.of(2, 2, 3, 0), List.of(data.getInt(0), data.getInt(4), data.getInt(8), data.getInt(12)));
        assertEquals(2f, data.getFloat(16 + 32));
        lights.update(List.of(light(1)), 0, 0, 0, 256);
        // With one light and -1 passed in, the header becomes 1, 0, 0. The second record's bytes
        // are zeroed, and the size stays fixed at BYTE_SIZE.
        payload.update(lights, -1);
        data = payload.readOnlyData();
        assertEquals(List.of(1, 0, 0), List.of(data.getInt(0), data.getInt(4), data.getInt(8)));
        assertEquals(0f, data.getFloat(16 + 32), "the old second record is cleared");
        assertEquals(RenderPearlLightUniformPayload.BYTE_SIZE, data.remaining());
    }
}

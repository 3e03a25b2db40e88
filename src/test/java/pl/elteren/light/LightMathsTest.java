package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import pl.elteren.light.core.NativeLightCore;
import pl.elteren.light.engine.LightOcclusion;
import pl.elteren.light.engine.LightSource;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.engine.RgbLightField;
import pl.elteren.light.engine.RgbLightSampler;
import pl.elteren.light.render.SurfaceLighting;

/**
 * Checks the light sampling maths on a single red light, with a wall that fills the x=1 plane. The
 * occlusion-aware field is compared with the sampler that ignores walls, and with the surface and
 * core wrappers that scale the result by an intensity.
 */
class LightMathsTest {
    /**
     * One red light at a block centre, with radius 4 and intensity 1.
     */
    private static final List<LightSource> RED = List.of(new LightSource(0.5, 0.5, 0.5, 4f, 1f, new RgbLight(1f, 0f, 0f)));
    private static final LightOcclusion WALL = (x, y, z) -> x == 1;

    @Test
    void fieldFallsOffWithDistanceAndStopsAtWalls() {
        // At distance 2 from the light, the red channel is .25. Behind the wall at x=2.5 it is
        // black.
        assertEquals(new RgbLight(.25f, 0f, 0f), RgbLightField.sample(-1.5, 0.5, 0.5, RED, 1f, WALL));
        assertEquals(RgbLight.BLACK, RgbLightField.sample(2.5, 0.5, 0.5, RED, 1f, WALL));
        // The plain sampler ignores the wall, so x=2.5 gets .25. At x=4.5 the distance equals the
        // radius of 4 and the result is black.
        assertEquals(new RgbLight(.25f, 0f, 0f), RgbLightSampler.sample(2.5, 0.5, 0.5, RED, 1f));
        assertEquals(RgbLight.BLACK, RgbLightSampler.sample(4.5, 0.5, 0.5, RED, 1f));
        // An intensity of .5 halves the .25 to .125.
        assertEquals(new RgbLight(.125f, 0f, 0f), SurfaceLighting.atWorldPosition(-1.5, 0.5, 0.5, RED, WALL, .5f));
    }

    @Test
    void coreSamplesItsSnapshotAndRejectsBadIntensity() {
        NativeLightCore core = new NativeLightCore();
        core.update(RED, .5f, WALL);
        assertEquals(new RgbLight(.125f, 0f, 0f), core.evaluate(-1.5, 0.5, 0.5));
        assertEquals(RgbLight.BLACK, core.evaluate(2.5, 0.5, 0.5));
        // An intensity of 5 is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> core.update(RED, 5f, WALL));
        core.clear();
        assertEquals(0, core.sourceCount());
    }

    @Test
    void litAlbedoCapsEachChannelAtTheCeiling() {
        // The blue ceiling of 0 brings blue down to 0, even though the albedo's blue is 1.
        RgbLight lit = SurfaceLighting.litAlbedo(new RgbLight(.5f, .5f, 1f), new RgbLight(.5f, .2f, 0f),
                new RgbLight(1f, .2f, 0f), .6f);
        assertEquals(new RgbLight(.3f, .2f, 0f), lit);
    }
}

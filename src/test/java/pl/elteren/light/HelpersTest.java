package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import pl.elteren.light.emissive.EmissiveMaskPaths;
import pl.elteren.light.engine.LightQuality;
import pl.elteren.light.engine.LightSource;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.render.RenderCompatibility;
import pl.elteren.light.render.RenderCompatibility.Backend;
import pl.elteren.light.render.RenderCompatibility.Environment;
import pl.elteren.light.render.gpu.RenderPassLightSync;
import pl.elteren.light.runtime.ChunkLightBuckets;
import pl.elteren.light.runtime.ChunkLocalLightPlanner;

/**
 * Small, self-contained helpers: choosing a render backend, mapping between texture and emissive
 * mask paths, paging the lights that reach a chunk, guarding against re-entrant draw binding, and
 * parsing the quality name.
 */
class HelpersTest {
    @Test
    void compatibilityChoosesTheBackend() {
        // With the first two flags set, Sodium is chosen, and setting the third as well chooses
        // Iris. With none set it is vanilla, and the second flag alone gives UNKNOWN.
        assertEquals(Backend.IRIS_SHADERPACK, RenderCompatibility.choose(new Environment(true, true, true)));
        assertEquals(Backend.SODIUM, RenderCompatibility.choose(new Environment(true, true, false)));
        assertEquals(Backend.VANILLA, RenderCompatibility.choose(new Environment(false, false, false)));
        assertEquals(Backend.UNKNOWN, RenderCompatibility.choose(new Environment(false, true, false)));
    }

    @Test
    void emissiveMaskPathsMapBothWays() {
        // The suffix goes in just before ".png" and is stripped going the other way. A path
        // without the suffix, a bare suffix with no base name, or a non-png path gives empty.
        assertEquals(Optional.of("block/torch_e.png"), EmissiveMaskPaths.maskForBase("block/torch.png", "_e"));
        assertEquals(Optional.of("block/torch.png"), EmissiveMaskPaths.baseForMask("block/torch_e.png", "_e"));
        assertEquals(Optional.empty(), EmissiveMaskPaths.baseForMask("block/torch.png", "_e"));
        assertEquals(Optional.empty(), EmissiveMaskPaths.baseForMask("_e.png", "_e"));
        assertEquals(Optional.empty(), EmissiveMaskPaths.maskForBase("block/torch.jpg", "_e"));
    }

    @Test
    void plannerPagesTheLightsThatReachTheChunk() {
        ChunkLightBuckets buckets = new ChunkLightBuckets();
        buckets.replace(1, 0, List.of(new LightSource(17, 64, 8, 2f, 1f, RgbLight.BLACK)));
        buckets.replace(2, 0, List.of(new LightSource(40, 64, 8, 2f, 1f, RgbLight.BLACK)));
        List<LightSource> moving = new ArrayList<>();
        for (int i = 0; i < 300; i++) moving.add(new LightSource(8, i, 8, 1f, 1f, RgbLight.BLACK));
        moving.add(new LightSource(-5, 64, 8, 1f, 1f, RgbLight.BLACK));
        // For chunk (0, 0), 300 lights are inside the chunk. The light at x=17 with radius 2
        // reaches back over the edge at 16, while the ones at x=40 and x=-5 do not. That makes 301
        // lights, split into pages of 256 and 45.
        List<ChunkLocalLightPlanner.Page> pages = ChunkLocalLightPlanner.pages(buckets, 0, 0, moving);
        assertEquals(List.of(256, 45), pages.stream().map(page -> page.lights().size()).toList());
        assertEquals(17.0, pages.get(1).lights().get(44).x(), "the neighbour chunk's light, sorted last");
    }

    @Test
    void syncRejectsReentrantBindingsAndCounts() {
        RenderPassLightSync sync = new RenderPassLightSync();
        boolean[] inner = new boolean[1];
        // A beforeDraw call made from inside the running action is refused, and a null action is
        // refused too. All three calls are counted as attempts, but only the outer one is
        // accepted.
        assertTrue(sync.beforeDraw(() -> { inner[0] = sync.beforeDraw(() -> true); return true; }));
        assertFalse(inner[0]);
        assertFalse(sync.beforeDraw(null));
        assertEquals(3, sync.attempts());
        assertEquals(1, sync.accepted());
    }

    @Test
    void qualityParsesNamesAndFallsBack() {
        // Names are matched case-insensitively, and an unknown name or null falls back to QUALITY.
        assertEquals(LightQuality.FAST, LightQuality.parse("FAST"));
        assertEquals(LightQuality.BALANCED, LightQuality.parse("balanced"));
        assertEquals(LightQuality.QUALITY, LightQuality.parse("ultra"));
        assertEquals(LightQuality.QUALITY, LightQuality.parse(null));
    }
}

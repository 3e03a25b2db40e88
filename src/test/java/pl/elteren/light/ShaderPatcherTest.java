/*
 * Tests the text patching of Sodium's terrain shaders. The vertex shader gets a camera-relative
 * position output, and the fragment shader gets the light lookup applied before the final colour.
 * Both patches must stay inside OIT_ALPHA_ONLY guards, and each anchor must appear exactly once.
 */
package pl.elteren.light;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.elteren.light.render.shader.SodiumShaderPatcher;

class ShaderPatcherTest {
    /**
     * The patch anchors on the u_SectionTimeInfo uniform and on the position line.
     */
    private static final String VERTEX = """
            uniform isamplerBuffer u_SectionTimeInfo;
            void main() {
                vec3 position = _vert_position + translation;
            }
            """;
    private static final String FRAGMENT = """
            uniform sampler2D u_BlockTex;
            void main() {
                fragColor = calculateFinalColor(color);
            }
            """;

    @Test
    void patchesSodiumsTerrainShaders() {
        String vertex = SodiumShaderPatcher.vertex(VERTEX);
        // The position output is declared just before the uniform and assigned right after the
        // position line, both inside the guard.
        assertTrue(vertex.contains("out vec3 spl_SurfaceCameraPos;\n#endif\nuniform isamplerBuffer u_SectionTimeInfo;"));
        assertTrue(vertex.contains("vec3 position = _vert_position + translation;\n#ifndef OIT_ALPHA_ONLY\n    spl_SurfaceCameraPos = position;"));
        String fragment = SodiumShaderPatcher.fragment(FRAGMENT);
        assertTrue(fragment.contains("uniform samplerBuffer spl_LightData;"));
        // The light is applied to color.rgb just before calculateFinalColor.
        assertTrue(fragment.contains("color.rgb = spl_apply(color.rgb, spl_evaluate(spl_SurfaceCameraPos));\n#endif\n    fragColor = calculateFinalColor(color);"));
        // the OIT alpha-only variant compiles without the lights: nothing of them is left outside the guards
        for (String shader : new String[] {vertex, fragment})
            assertFalse(shader.replaceAll("(?s)#ifndef OIT_ALPHA_ONLY.*?#endif", "").contains("spl_"), shader);
    }

    @Test
    void rejectsAMissingOrRepeatedAnchor() {
        assertThrows(IllegalArgumentException.class, () -> SodiumShaderPatcher.vertex("void main() {}"));
        // A vertex shader without its anchors, and a fragment shader with its anchor repeated,
        // both throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SodiumShaderPatcher.fragment(FRAGMENT + FRAGMENT));
    }
}

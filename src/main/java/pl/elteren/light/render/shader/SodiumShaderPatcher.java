/*
 * Rewrites the text of Sodium's chunk shaders to add coloured point lighting. vertex passes each
 * vertex's camera-relative position to the fragment stage through output location 4. fragment
 * declares the matching input, the light uniforms and two helper functions, then alters the colour
 * just before the final colour call. Every injection sits inside #ifndef OIT_ALPHA_ONLY, so that
 * variant is left as it was.
 */
package pl.elteren.light.render.shader;

public final class SodiumShaderPatcher {
	private SodiumShaderPatcher() {
	}

	/**
	 * Replaces exactly one occurrence of needle. The second search starts just past the first
	 * match, and a missing or repeated anchor throws rather than yielding a wrong shader.
	 */
	private static String once(
		String shader,
		String needle,
		String replacement
	) {
		int at =
			shader.indexOf(
				needle
			);

		if (
			at
		< 0
			|| shader.indexOf(
				needle,
				at + needle.length()
			)
		>= 0
		) {
			throw new IllegalArgumentException(
				"Unexpected Sodium 0.9.2 shader layout: "
				+ needle
			);
		}

		return
			shader.substring(
				0,
				at
			)
			+
			replacement
			+
			shader.substring(
				at + needle.length()
			);
	}

	public static String vertex(
		String shader
	) {
		// The anchor line is kept after the inserted declaration, so the rest of the shader is
		// unchanged.
		shader =
			once(
				shader,
				"uniform isamplerBuffer u_SectionTimeInfo;",
"""
#ifndef OIT_ALPHA_ONLY
layout(location = 4) out vec3 spl_SurfaceCameraPos;
#endif
uniform isamplerBuffer u_SectionTimeInfo;"""
			);

		return
			once(
				shader,
				"vec3 position = _vert_position + translation;",
"""
vec3 position = _vert_position + translation;
#ifndef OIT_ALPHA_ONLY
    spl_SurfaceCameraPos = position;
#endif"""
			);
	}

	public static String fragment(
		String shader
	) {
		// spl_evaluate reads two texels per light, position with radius and then colour with
		// power, for at most 256 lights. It fades each light as (1 - d/r)^4, so a surface at half
		// the radius gets 0.0625. spl_apply compresses the sum with 1 - exp(-1.35L) and scales it
		// by the base luminance, floored at 0.18 so dark surfaces still brighten.
		shader =
			once(
				shader,
				"uniform sampler2D u_BlockTex;",
"""
#ifndef OIT_ALPHA_ONLY
layout(location = 4) in vec3 spl_SurfaceCameraPos;
uniform samplerBuffer spl_LightData;
uniform int spl_LightCount;
uniform float spl_Intensity;
vec3 spl_evaluate(vec3 worldPos) {
 vec3 sum=vec3(0.0);
 for(int i=0;i<min(spl_LightCount,256);i++) {
  vec4 p=texelFetch(spl_LightData,i*2);
  vec4 c=texelFetch(spl_LightData,i*2+1);
  float radius=max(p.w,0.001);
  float attenuation=clamp(1.0-length(worldPos-p.xyz)/radius,0.0,1.0);
  attenuation*=attenuation;
  attenuation*=attenuation;
  sum+=max(c.rgb,vec3(0.0))*max(c.a,0.0)*attenuation;
 }
 return max(sum*max(spl_Intensity,0.0),vec3(0.0));
}
vec3 spl_apply(vec3 base, vec3 light) {
 vec3 mapped=vec3(1.0)-exp(-light*1.35);
 float surface=max(dot(base,vec3(0.2126,0.7152,0.0722)),0.18);
 vec3 added=mapped*surface;
 return min(vec3(1.0), base+added);
}
#endif
uniform sampler2D u_BlockTex;"""
			);

		// Lighting is added to color before calculateFinalColor runs, so that call receives the
		// lit colour.
		return
			once(
				shader,
				"fragColor = calculateFinalColor(color);",
"""
#ifndef OIT_ALPHA_ONLY
color.rgb = spl_apply(color.rgb, spl_evaluate(spl_SurfaceCameraPos));
#endif
    fragColor = calculateFinalColor(color);"""
			);
	}
}

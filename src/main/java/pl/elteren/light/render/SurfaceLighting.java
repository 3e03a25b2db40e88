package pl.elteren.light.render;

import java.util.List;

import pl.elteren.light.engine.LightOcclusion;
import pl.elteren.light.engine.LightSource;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.engine.RgbLightField;

/** Render-side light composition. */
public final class SurfaceLighting {
  private SurfaceLighting() {}

  /** Samples the dynamic light field at a world position. */
  public static RgbLight atWorldPosition(double bottomCenterX, double bottomCenterY,
      double bottomCenterZ, List<LightSource> lights, LightOcclusion occlusion,
      float intensity) {
    return RgbLightField.sample(bottomCenterX, bottomCenterY, bottomCenterZ, lights,
        intensity, occlusion);
  }

  /** Multiplies albedo by baseline plus dynamic light, each channel capped at the clamped ceiling. */
  public static RgbLight litAlbedo(RgbLight albedo, RgbLight baseline, RgbLight dynamicLight,
      float configuredCeiling) {
    if (albedo == null || baseline == null || dynamicLight == null)
      throw new IllegalArgumentException("null color");
    float ceiling = Math.max(0f, Math.min(8f, configuredCeiling));
    return new RgbLight(
        albedo.red() * Math.min(ceiling, baseline.red() + dynamicLight.red()),
        albedo.green() * Math.min(ceiling, baseline.green() + dynamicLight.green()),
        albedo.blue() * Math.min(ceiling, baseline.blue() + dynamicLight.blue()));
  }
}

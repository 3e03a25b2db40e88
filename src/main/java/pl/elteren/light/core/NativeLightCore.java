/*
 * Stores an immutable copy of the light sources together with an intensity and an occlusion test
 * in volatile fields. evaluate passes the current values to RgbLightField.sample. clear empties
 * only the source list and keeps the last intensity and occlusion.
 */
package pl.elteren.light.core;

import java.util.List;
import java.util.Objects;

import pl.elteren.light.engine.LightOcclusion;
import pl.elteren.light.engine.LightSource;
import pl.elteren.light.engine.RgbLight;
import pl.elteren.light.engine.RgbLightField;

/** Holds a snapshot of light sources and samples the RGB light field from it. */
public final class NativeLightCore {
    private volatile List<LightSource> snapshot = List.of();
    private volatile float intensity = .85f;
    private volatile LightOcclusion occlusion = LightOcclusion.NONE;

    public void update(List<LightSource> sources,float intensity,LightOcclusion occlusion){
        Objects.requireNonNull(sources,"sources"); Objects.requireNonNull(occlusion,"occlusion");
        // The range is checked before any field is assigned, so a rejected update leaves the
        // previous state intact.
        if(!Float.isFinite(intensity)||intensity<0||intensity>4) throw new IllegalArgumentException("Intensity must be between 0 and 4");
        // List.copyOf rejects null elements, and it shields the snapshot from later changes to the
        // caller's list.
        this.snapshot=List.copyOf(sources); this.intensity=intensity; this.occlusion=occlusion;
    }
    public RgbLight evaluate(double x,double y,double z){return RgbLightField.sample(x,y,z,snapshot,intensity,occlusion);}
    public int sourceCount(){return snapshot.size();}
    public void clear(){snapshot=List.of();}
}

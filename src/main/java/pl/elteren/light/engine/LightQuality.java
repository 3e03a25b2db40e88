/*
 * Sets the per-axis sample count and source cap for each level. parse ignores case, and null or an
 * unknown name gives QUALITY.
 */
package pl.elteren.light.engine;

import java.util.Locale;

public enum LightQuality {
    FAST(2,24), BALANCED(4,48), QUALITY(8,96);
    public final int samplesPerAxis; public final int maximumSources;
    LightQuality(int samplesPerAxis,int maximumSources){this.samplesPerAxis=samplesPerAxis;this.maximumSources=maximumSources;}
    public static LightQuality parse(String name){ if(name==null) return QUALITY; return switch(name.toLowerCase(Locale.ROOT)){case "fast"->FAST; case "balanced"->BALANCED; default->QUALITY;};}
}

/*
 * Converts texture paths to emissive mask paths and back by inserting or stripping a suffix before
 * ".png".
 */
package pl.elteren.light.emissive;

/** Maps between texture paths and their emissive mask paths. */
public final class EmissiveMaskPaths {
    private EmissiveMaskPaths() {}

    /**
     * With suffix "_e", "block/lamp_e.png" gives "block/lamp.png". The call returns empty when the
     * stem is only the suffix.
     */
    public static java.util.Optional<String> baseForMask(String maskPath, String suffix) {
        if (maskPath == null || suffix == null || suffix.isBlank() || !maskPath.endsWith(".png")) return java.util.Optional.empty();
        String stem = maskPath.substring(0, maskPath.length() - 4);
        if (!stem.endsWith(suffix) || stem.length() <= suffix.length()) return java.util.Optional.empty();
        return java.util.Optional.of(stem.substring(0, stem.length() - suffix.length()) + ".png");
    }

    /**
     * With suffix "_e", "block/lamp.png" gives "block/lamp_e.png". A path that does not end in
     * ".png" gives empty.
     */
    public static java.util.Optional<String> maskForBase(String texturePath, String suffix) {
        if (texturePath == null || suffix == null || suffix.isBlank() || !texturePath.endsWith(".png")) {
            return java.util.Optional.empty();
        }
        return java.util.Optional.of(texturePath.substring(0, texturePath.length() - 4) + suffix + ".png");
    }
}

// Stand-in for Minecraft 26.3's Identifier: a registry key, printed as namespace:path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

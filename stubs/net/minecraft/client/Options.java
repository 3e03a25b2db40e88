// Stand-in for Minecraft 26.3's Options: the render distance option (vanilla default 12 chunks).
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }
}

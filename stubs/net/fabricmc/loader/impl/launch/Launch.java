// Stand-in for Fabric Loader's launch: reads fabric.mod.json, has the real Mixin apply the configs it names
// on the CLIENT side, loads the game's, Sodium's, Fabric API's and the mod's classes through a class loader
// that passes their bytes through Mixin's transformer, then creates the main and client entry points and calls them.
package net.fabricmc.loader.impl.launch;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launch {
    /** Classes left to the parent: the JDK, Mixin, ASM, Gson, Guava, JUnit and the loader's own. */
    private static final List<String> PARENT_PACKAGES = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "com.google.gson.", "com.google.common.", "org.junit.",
            "net.fabricmc.loader.", "net.fabricmc.api.");
    private static ClassLoader gameLoader;

    private Launch() {}

    /** Arguments: --gameDir DIR MainClass [args...]; starts the loader, then the game's main class. */
    public static void main(String[] args) throws Exception {
        if (args.length < 3 || !"--gameDir".equals(args[0]))
            throw new IllegalArgumentException("usage: --gameDir DIR MainClass [args...]");
        ClassLoader loader = start(Path.of(args[1]));
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName(args[2], true, loader).getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(args, 3, args.length));
    }

    /** Starts the loader in gameDir and returns the class loader that the game's classes come from. */
    public static synchronized ClassLoader start(Path gameDir) throws Exception {
        FabricLoader.start(gameDir);
        JsonObject mod;
        try (Reader in = new InputStreamReader(Launch.class.getClassLoader().getResourceAsStream("fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            mod = new Gson().fromJson(in, JsonObject.class);
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        gameLoader = new TransformingClassLoader(((LaunchMixinService) MixinService.getService()).createTransformer());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(name)).onInitialize();
        for (JsonElement name : entrypoints.getAsJsonArray("client"))
            ((ClientModInitializer) create(name)).onInitializeClient();
        return gameLoader;
    }

    static ClassLoader gameLoader() {
        return gameLoader;
    }

    /** The class file of a class on the class path, or null. */
    static byte[] classBytes(String name) throws IOException {
        try (InputStream in = Launch.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static Object create(JsonElement className) throws ReflectiveOperationException {
        return Class.forName(className.getAsString(), true, gameLoader).getDeclaredConstructor().newInstance();
    }

    private static final class TransformingClassLoader extends ClassLoader {
        static {
            registerAsParallelCapable();
        }

        private final IMixinTransformer transformer;

        TransformingClassLoader(IMixinTransformer transformer) {
            super("game", Launch.class.getClassLoader());
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (PARENT_PACKAGES.stream().anyMatch(name::startsWith)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes;
                    try {
                        bytes = classBytes(name);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    if (bytes == null) return super.loadClass(name, resolve);
                    bytes = transformer.transformClassBytes(name, name, bytes);
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) resolveClass(loaded);
                return loaded;
            }
        }
    }
}

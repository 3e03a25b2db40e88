package pl.elteren.light;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.launch.Launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Starts the loader stand-in in a fresh game dir under target/, so the tests run as the game runs the mod. */
public final class LaunchSession implements LauncherSessionListener {
    public static final Path GAME_DIR = Path.of("target", "test-game");

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            // Entries are deleted deepest first, so each directory is empty when it is removed.
            // The fresh directory makes the entry points write their default files again.
            if (Files.exists(GAME_DIR)) try (Stream<Path> files = Files.walk(GAME_DIR)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
            // Later class lookups in the tests go through the loader that start returns.
            Thread.currentThread().setContextClassLoader(Launch.start(GAME_DIR));
        } catch (Exception e) {
            throw new IllegalStateException("The loader stand-in did not start", e);
        }
    }
}

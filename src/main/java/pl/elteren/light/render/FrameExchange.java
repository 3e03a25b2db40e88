package pl.elteren.light.render;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import pl.elteren.light.engine.LightSource;

/** Publishes complete immutable light snapshots that readers obtain atomically. */
public final class FrameExchange {
  public record Snapshot(long generation, List<LightSource> sources) {}

  private final AtomicReference<Snapshot> current =
      new AtomicReference<>(new Snapshot(0, List.of()));

  public void publish(List<LightSource> sources) {
    if (sources == null) throw new IllegalArgumentException("sources");
    List<LightSource> immutable = List.copyOf(sources);
    current.updateAndGet(old -> new Snapshot(old.generation() + 1, immutable));
  }

  public Snapshot read() {
    return current.get();
  }

  /** Publishes an empty snapshot so stale lights stop rendering. */
  public void clear() {
    publish(List.of());
  }
}

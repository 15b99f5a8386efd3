package state;

/**
 * A direct listener of one settings object: it hears each of its change events synchronously.
 */
public interface LayerRenderer {
  void onStateChangeEvent(String event);
}

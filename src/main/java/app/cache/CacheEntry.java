package app.cache;

/**
 * An entry kept by {@link ObjectCache}.
 */
public class CacheEntry {
}

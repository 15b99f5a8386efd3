package model;

/**
 * An object that can be handed back to a pool and reused.
 * <p>
 * {@link #reset()} clears the state of the object, {@link #recycle()} hands it back to its pool. The
 * parent is the scope (for example a {@link geometry.GlContextHolder}) the object is attached to, the
 * next-in-pool link is free for pools that chain their objects. Both have defaults, so an implementation
 * only keeps what it uses.
 */
public interface Recyclable {

    /**
     * Clears the state of this object before it is used again.
     */
    void reset();

    /**
     * Hands this object back to its pool. It must not be used afterwards.
     */
    void recycle();

    /**
     * @return the scope this object is attached to, or null.
     */
    default Recyclable getParent() {
        return null;
    }

    default void setParent(Recyclable parent) {
    }

    /**
     * @return the next object in a chained pool, or null.
     */
    default Recyclable getNextInPool() {
        return null;
    }

    default void setNextInPool(Recyclable nextInPool) {
    }
}

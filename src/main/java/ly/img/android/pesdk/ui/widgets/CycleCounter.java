package ly.img.android.pesdk.ui.widgets;

/**
 * Counter that cycles through the values 0 to 7.
 */
public abstract class CycleCounter {

    static private int counter = 0;

    /**
     * Returns the next value of the counter, which runs 1,2,...,7,0,1,... and so on
     */
    public static final int next() {
        return advance();
    }

    /**
     * Increases the counter by one modulo 8 and returns the new value
     */
    private static final int advance() {
        // From 7, (7 + 1) % 8 = 0; the first call returns 1, the eighth returns 0.
        return counter = (counter + 1) % 8;
    }
}

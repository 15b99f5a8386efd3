/*
 * Static linear mappings over four-value arrays.
 */
package ly.img.android.pesdk.utils;

public abstract class ValueInterpolation {
    /**
     * With in = {0, 10, 100, 20} and i = 15: (15 - 10) / (20 - 10) = 0.5, so the result is 0 + 0.5
     * * 100 = 50.
     */
    public static float scaleRangeFirst(float[] in, float i) {
        float i0 = in[0], i1 = in[1], o0 = in[2], o1 = in[3];
        float pi = i - i1;
        float pis = pi / (o1 - i1);
        return i0 + (pis * (o0 - i0));
    }

    /**
     * Maps i from the range out[0]..out[2] onto out[1]..out[3]: with {0, 0, 10, 100} and i = 5,
     * the result is 50.
     */
    public static float scaleRangeSecond(float[] out, float i) {
        float i0 = out[0], o0 = out[1], i1 = out[2], o1 = out[3];
        float pi = i - i0;
        float pis = pi / (i1 - i0);
        return o0 + (pis * (o1 - o0));
    }
}

/*
 * Holds one replaceable object reference; the constructor and setValue store any value, including
 * null.
 */
package ly.img.android.pesdk.utils;

public final class ValueHolder {
    private Object value;

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    public ValueHolder(Object value) {
        this.value = value;
    }

}

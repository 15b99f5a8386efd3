package parceling

import android.os.Parcel

/**
 * Marks a settings object's place in a Parcel with its class name, so that a reader rebuilding
 * another class fails at once instead of reading the wrong fields.
 */
object ClassTag {
    @JvmStatic
    fun write(cls: Class<*>, parcel: Parcel) {
        parcel.writeString(cls.name)
    }

    @JvmStatic
    fun read(cls: Class<*>, parcel: Parcel) {
        val name = parcel.readString()
        if (name != cls.name) {
            throw IllegalStateException("Parcel holds $name where ${cls.name} was expected")
        }
    }
}

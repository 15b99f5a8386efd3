package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import configuration.ToolType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Settings whose values are declared as delegated properties ([DefaultSettingProperty]). The
 * values are kept by property name: they travel through a Parcel by name, are saved for undo by
 * each property's [RevertStrategy], and every write sends the property's event names.
 */
open class ImglySettings : Settings {

    private val properties = LinkedHashMap<String, DefaultSettingProperty<*>>()
    private var values = HashMap<String, Any?>()

    /** Values read from a Parcel before the delegates exist; each is taken when its delegate binds. */
    private var parcelValues: HashMap<String, Any?>? = null

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel) {
        if (parcel != null) {
            val count = parcel.readInt()
            val read = HashMap<String, Any?>(count)
            repeat(count) {
                val name = parcel.readString()!!
                val bytes = parcel.createByteArray()!!
                val valueParcel = Parcel.obtain()
                try {
                    valueParcel.unmarshall(bytes, 0, bytes.size)
                    valueParcel.setDataPosition(0)
                    read[name] = valueParcel.readValue(javaClass.classLoader)
                } finally {
                    valueParcel.recycle()
                }
            }
            parcelValues = read
        }
    }

    /**
     * Writes the current value of each property that a Parcel can hold, a default changed in place
     * (a list, say) included; values that it can't hold stay out.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        val written = LinkedHashMap<String, ByteArray>()
        for ((name, property) in properties) {
            val value = property.current(this)
            val valueParcel = Parcel.obtain()
            try {
                valueParcel.writeValue(value)
                written[name] = valueParcel.marshall()
            } catch (e: RuntimeException) {
                // Not parcelable: left out.
            } finally {
                valueParcel.recycle()
            }
        }
        dest.writeInt(written.size)
        for ((name, bytes) in written) {
            dest.writeString(name)
            dest.writeByteArray(bytes)
        }
    }

    /** Resets the values of the tool to their defaults; overridden by the settings that have a tool. */
    open fun resetToDefaults() {
    }

    open fun isToolEnabled(): Boolean = true

    /** False for settings that are not written into a saved settings state. */
    open fun isPersistable(): Boolean = true

    /** False for settings that undo and revert leave as they are. */
    open fun isRevertible(): Boolean = true

    /** False for settings whose changes are not saved on their own. */
    open fun isAutoSaveEnabled(): Boolean = true

    /** Hook for settings whose values change how the stage is shown (transparency, say). */
    open fun updateEditorShowState() {
    }

    /** True when a value that counts as an edit differs from its default. */
    open fun hasNonDefaults(): Boolean = properties.values.any { it.transientState && it.isModified(this) }

    override fun createSaveState(): SaveState {
        val saved = HashMap<String, Any?>()
        for ((name, property) in properties) {
            when (property.revertStrategy) {
                RevertStrategy.NONE -> {}
                RevertStrategy.PRIMITIVE -> saved[name] = property.current(this)
                RevertStrategy.CLONE_REVERT, RevertStrategy.REVERTIBLE_INTERFACE -> saved[name] = cloneValue(property.current(this))
            }
        }
        return SaveState(javaClass, saved)
    }

    override fun revertState(saveState: SaveState) {
        for ((name, value) in saveState.values) {
            val property = properties[name] ?: continue
            property.write(this, if (property.revertStrategy == RevertStrategy.PRIMITIVE) value else cloneValue(value))
        }
        super.revertState(saveState)
    }

    override fun clone(): Any {
        val copy = super.clone() as ImglySettings
        copy.values = HashMap(values)
        // A copy has its own copies of the values that are cloned for undo too.
        for ((name, property) in properties) {
            if ((property.revertStrategy == RevertStrategy.CLONE_REVERT || property.revertStrategy == RevertStrategy.REVERTIBLE_INTERFACE) && values.containsKey(name)) {
                copy.values[name] = cloneValue(values[name])
            }
        }
        return copy
    }

    private fun cloneValue(value: Any?): Any? =
        if (value is Cloneable) value.javaClass.getMethod("clone").invoke(value) else value

    private fun bind(name: String, property: DefaultSettingProperty<*>) {
        properties[name] = property
        parcelValues?.let { if (it.containsKey(name)) values[name] = it.remove(name) }
    }

    private fun toolAvailable(toolType: ToolType): Boolean = owner == null || isFlagSet(toolType)

    /**
     * Builds a property whose type is its default's. A property that is not undoable stays out of
     * the history; [notify] is the event it sends on each write.
     */
    protected inline fun <reified T> settingsProperty(
        defaultValue: T,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        undoable: Boolean = true,
        notify: String? = null
    ) = DefaultSettingProperty(
        defaultValue, T::class.java, if (undoable) revertStrategy else RevertStrategy.NONE, true,
        if (notify != null) arrayOf(notify) else arrayOf()
    )

    /**
     * A value of an [ImglySettings], stored in its owner under the property's name.
     *
     * @param transientState the value is part of the edit: it counts for [hasNonDefaults]
     * @param keyNames the events sent on each write
     * @param requiredTool a tool the owner's config must support; without it the value reads as
     * its default
     */
    class DefaultSettingProperty<T>(
        private val default: T,
        cls: Class<*>,
        internal val revertStrategy: RevertStrategy,
        internal val transientState: Boolean = true,
        private val keyNames: Array<String> = arrayOf(),
        private val requiredTool: ToolType? = null,
        reserved1: Any? = null,
        reserved2: Any? = null,
        reserved3: Any? = null,
        reserved4: Any? = null
    ) : ReadWriteProperty<ImglySettings, T> {

        private lateinit var name: String

        operator fun provideDelegate(thisRef: ImglySettings, property: KProperty<*>): DefaultSettingProperty<T> {
            name = property.name
            thisRef.bind(name, this)
            return this
        }

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: ImglySettings, property: KProperty<*>): T {
            if (requiredTool != null && !thisRef.toolAvailable(requiredTool)) {
                return default
            }
            return current(thisRef) as T
        }

        internal fun current(thisRef: ImglySettings): Any? =
            if (thisRef.values.containsKey(name)) thisRef.values[name] else default

        override fun setValue(thisRef: ImglySettings, property: KProperty<*>, value: T) {
            write(thisRef, value)
        }

        internal fun write(thisRef: ImglySettings, value: Any?) {
            thisRef.values[name] = value
            keyNames.forEach { thisRef.notifyChange(it) }
        }

        internal fun isModified(thisRef: ImglySettings) =
            thisRef.values.containsKey(name) && thisRef.values[name] != default
    }
}

package ly.img.android.pesdk.backend.model.state.manager

import app.assets.defaults.DefaultAssetRegistrar
import events.CallbackRegistry
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds the event tables ([CallbackRegistry]) of an event target in the app.factories maps. Each
 * map belongs to one feature and is keyed by the exact class of a target; a target also gets the
 * tables of its superclasses and interfaces. A feature that is not part of the build has no map.
 */
object ImglyEventDispatcher {
    private val FEATURE_MAPS = arrayOf(
        "AdjustOperationRegistry", "AdjustmentPanelRegistry", "AudioPanelRegistry", "BackgroundRemoveRegistry",
        "BlendLayerRegistry", "BrushPanelRegistry", "ClipLayerRegistry", "EditorActivityRegistry",
        "EffectLayerRegistry", "FilterOperationRegistry", "FrameLayerRegistry", "FramePanelRegistry",
        "ImageFilterRegistry", "LayerFocusRegistry", "LayerRegistry", "MediaRegistry", "ModelLayerRegistry",
        "ObviLixPanelRegistry", "OverlayViewHolderRegistry", "SmartStickerRegistry", "SpriteDurationRegistry",
        "StateAndOperationRegistry", "StickerOptionPanelRegistry", "TextOptionPanelRegistry",
        "TransformPanelRegistry", "TrimPanelRegistry", "UiRegistry", "VideoCompositionPanelRegistry"
    )

    private val registries: Map<Class<*>, CallbackRegistry> by lazy {
        val all = HashMap<Class<*>, CallbackRegistry>()
        for (name in FEATURE_MAPS) {
            val map = try {
                Class.forName("app.factories.$name").getField("factories").get(null) as Map<*, *>
            } catch (e: ClassNotFoundException) {
                continue
            }
            for ((key, value) in map) {
                all[key as Class<*>] = value as CallbackRegistry
            }
        }
        all
    }

    private val byClass = ConcurrentHashMap<Class<*>, List<CallbackRegistry>>()

    /**
     * Loads the feature maps once a settings list exists, before any editor registers targets, and
     * registers the default tools and assets into the new list, so that what its host sets comes
     * after them. A list rebuilt from a Parcel or a session already holds them.
     */
    @JvmStatic
    fun register(settingsList: SettingsList) {
        registries.size
        StateHandler(null, settingsList).apply { DefaultAssetRegistrar.registerAll(this) }.handOver(settingsList)
    }

    /** The tables of the class and of its supertypes (classes and interfaces), the class's own first. */
    fun registriesOf(targetClass: Class<*>): List<CallbackRegistry> = byClass.getOrPut(targetClass) {
        val types = LinkedHashSet<Class<*>>()
        fun collect(type: Class<*>?) {
            if (type != null && types.add(type)) {
                collect(type.superclass)
                type.interfaces.forEach { collect(it) }
            }
        }
        collect(targetClass)
        types.mapNotNull { registries[it] }
    }
}

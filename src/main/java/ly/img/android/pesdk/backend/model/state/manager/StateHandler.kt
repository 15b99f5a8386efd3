package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import configuration.ConfigType
import configuration.ToolType
import events.CallbackRegistry
import events.EventBundle
import keymapping.SettingsKeys
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import keys.SettingsKey
import state.SettingsHolder
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import kotlin.reflect.KClass

/**
 * The state of one editor session: it holds the session's settings and states, creating each on
 * first use, and sends their change events to the registered objects through the objects' event
 * tables ([CallbackRegistry], found by [ImglyEventDispatcher]).
 */
class StateHandler @JvmOverloads constructor(
    context: Context?,
    private val settingsList: SettingsList? = null
) : SettingsHolder {

    private val contextReference = WeakReference(context)
    val context: Context? get() = contextReference.get()

    private val config: ConfigType = settingsList?.config ?: ConfigType.UNKNOWN
    private val models = ConcurrentHashMap<Class<*>, AbstractSettings>()

    private class Target(target: Any, val registries: List<CallbackRegistry>) {
        val reference = WeakReference(target)
    }

    private val targets = ArrayList<Target>()

    /** Every event sent so far: a target registered late catches up on them through its init call. */
    private val raisedEvents = LinkedHashSet<String>()

    /** Main-thread calls posted and not run yet, so a burst of one event runs once per target. */
    private val pendingMainCalls = HashSet<Pair<Any, String>>()

    init {
        val listed = settingsList?.let { HashMap<Any?, Any?>(it.settingsMap) }.orEmpty()
        for (settings in listed.values) {
            (settings as AbstractSettings).attachTo(this)
        }
        for (settings in listed.values) {
            (settings as? Settings)?.afterAttach()
        }
    }

    override fun getConfig(): ConfigType = config

    /** The session's model of the class, created and attached when it has none yet. */
    fun <T> getStateModel(stateClass: Class<T>): T {
        val key = resolveSettingsKey(stateClass)
        models[key]?.let {
            @Suppress("UNCHECKED_CAST")
            return it as T
        }
        synchronized(this) {
            models[key]?.let {
                @Suppress("UNCHECKED_CAST")
                return it as T
            }
            val model = resolveStateClass(config, stateClass).getConstructor().newInstance()
            model.attachTo(this)
            (model as? Settings)?.afterAttach()
            @Suppress("UNCHECKED_CAST")
            return model as T
        }
    }

    fun <T : Any> getStateModel(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    operator fun <T : Any> get(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    fun <T> getSettings(settingsClass: Class<T>): T = getStateModel(settingsClass)

    /**
     * A new model of the class that is not the session's own, such as a layer, built by the
     * constructor that takes [args]; it joins the session when it is added to it.
     */
    fun <T> createSettingsModel(settingsClass: Class<T>, vararg args: Any?): T {
        val constructor = settingsClass.constructors.first { constructor ->
            val types = constructor.parameterTypes
            types.size == args.size && types.indices.all { args[it] == null || types[it].isInstance(args[it]) }
        }
        @Suppress("UNCHECKED_CAST")
        return constructor.newInstance(*args) as T
    }

    fun getSettingsByName(name: String): AbstractSettings =
        getStateModel(Class.forName(name)) as AbstractSettings

    fun containsSettings(settingsClass: Class<*>): Boolean = models.containsKey(resolveSettingsKey(settingsClass))

    fun containsSettingsName(name: String): Boolean = models.keys.any { it.name == name }

    override fun getSettingsByClass(settingsClass: Class<*>): Settings = getStateModel(settingsClass) as Settings

    override fun get(settingsClass: Class<*>): AbstractSettings = getStateModel(settingsClass) as AbstractSettings

    override fun getSettingsFor(key: SettingsKey): AbstractSettings = get(SettingsKeys.classOf(key))

    override fun invalidateSettings(settingsClass: Class<*>) {
        (models[resolveSettingsKey(settingsClass)] as? Settings)?.invalidate()
    }

    override fun isSupported(toolType: ToolType): Boolean = config.supports(toolType)

    /** No licence is loaded into the editor, so no licensed feature is unlocked. */
    fun isLicensed(feature: ToolType): Boolean = false

    /** Called back by [AbstractSettings.attachTo]: the model joins the session and hears its events. */
    fun addSettings(settings: AbstractSettings) {
        models[resolveSettingsKey(settings.javaClass)] = settings
        register(settings)
    }

    fun removeSettings(settings: AbstractSettings) {
        models.remove(resolveSettingsKey(settings.javaClass), settings)
        unregister(settings)
    }

    /**
     * The object hears the session's events through the event tables of its class and
     * superclasses. Each table's init call runs at once with the events sent before.
     */
    fun register(target: Any) {
        val registries = ImglyEventDispatcher.registriesOf(target.javaClass)
        if (registries.isEmpty()) return
        val raised = synchronized(targets) {
            targets.removeAll { it.reference.get().let { known -> known == null || known === target } }
            targets.add(Target(target, registries))
            ArrayList(raisedEvents)
        }
        val bundle = EventBundle(this, raised)
        registries.forEach { it.initCall?.invoke(bundle, target, true) }
    }

    fun unregister(target: Any) {
        synchronized(targets) {
            targets.removeAll { it.reference.get().let { known -> known == null || known === target } }
        }
    }

    /** A tool panel on screen hears the session's events like any registered object. */
    fun attachPanel(panel: Any) = register(panel)

    fun detachPanel(panel: Any) = unregister(panel)

    /** A layer shown in the editor hears the session's events while it is attached. */
    fun addLayer(layer: LayerCallbacks) {
        register(layer)
    }

    fun removeLayer(layer: LayerCallbacks) {
        unregister(layer)
    }

    /**
     * Sends the event to each registered object: the synchrony call of its tables runs now, the
     * main-thread call on the main looper and the worker call on the worker. Unless forced, a
     * main-thread call still waiting for the same object and event is not posted again.
     */
    fun notifyStateChange(event: String, force: Boolean) {
        val receivers = synchronized(targets) {
            raisedEvents.add(event)
            targets.mapNotNull { target -> target.reference.get()?.let { it to target.registries } }
        }
        val bundle = EventBundle(this, listOf(event))
        for ((target, registries) in receivers) {
            for (registry in registries) {
                invoker(registry.synchronyCalls, event)?.invoke(bundle, target, false)
                invoker(registry.mainThreadCalls, event)?.let { call ->
                    val key = target to event
                    val first = synchronized(pendingMainCalls) { pendingMainCalls.add(key) }
                    if (first || force) {
                        mainHandler.post {
                            synchronized(pendingMainCalls) { pendingMainCalls.remove(key) }
                            call.invoke(bundle, target, false)
                        }
                    }
                }
                invoker(registry.workerThreadCalls, event)?.let { call ->
                    worker.execute { call.invoke(bundle, target, false) }
                }
            }
        }
    }

    /** A settings list with a copy of each of the session's settings, for the host. */
    fun createSettingsListDump(): SettingsList {
        val copies = ConcurrentHashMap<Class<*>, Settings>()
        for ((key, model) in models) {
            if (model is Settings) copies[key] = model.clone() as Settings
        }
        return SettingsList(config, copies)
    }

    /** Hands the settings made in this handler to the list, which holds them from now on. */
    internal fun handOver(list: SettingsList) {
        for ((key, model) in models) {
            if (model is Settings) {
                list.settingsMap[key] = model
                model.attachToState(list)
            }
        }
    }

    /** Ends the session: no object hears its events any more. */
    fun release() {
        synchronized(targets) {
            targets.clear()
            raisedEvents.clear()
        }
        settingsList?.release()
    }

    private fun invoker(calls: Map<*, *>?, event: String) = calls?.get(event) as CallbackRegistry.CallbackInvoker?

    class StateHandlerException(message: String?) : Exception(message)

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
        private val worker = Executors.newSingleThreadExecutor { Thread(it, "StateHandlerWorker").apply { isDaemon = true } }

        /** The class that holds the state of [stateClass] under [config]. */
        @JvmStatic
        fun resolveStateClass(config: ConfigType, stateClass: Class<*>): Class<out AbstractSettings> {
            if (stateClass == SaveSettings::class.java) {
                return if (config == ConfigType.VESDK) VideoEditorSaveSettings::class.java else PhotoEditorSaveSettings::class.java
            }
            @Suppress("UNCHECKED_CAST")
            return stateClass as Class<out AbstractSettings>
        }

        /** The state handler of the editor that the context belongs to. */
        @JvmStatic
        @Throws(StateHandlerException::class)
        fun getInstance(context: Context): StateHandler = try {
            EditorActivity2.fromContext(context).stateHandler
        } catch (e: IllegalArgumentException) {
            throw StateHandlerException(e.message)
        }

        /** The key under which the state of [stateClass] is kept. */
        @JvmStatic
        fun resolveSettingsKey(stateClass: Class<*>): Class<*> =
            if (SaveSettings::class.java.isAssignableFrom(stateClass)) SaveSettings::class.java else stateClass
    }
}

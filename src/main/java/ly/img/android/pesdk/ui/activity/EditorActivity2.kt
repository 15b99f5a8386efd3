package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import app.assets.defaults.ClassPreloader
import configuration.ConfigType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of the editor's activities: it owns the session's [StateHandler], made from the
 * [SettingsList] that the host put into the intent (launcher.ExportLauncher), and keeps it across
 * configuration changes.
 */
open class EditorActivity2 : AppCompatActivity(), ImgLyContext {

    final override lateinit var stateHandler: StateHandler
        private set

    override val editorActivity: EditorActivity2 get() = this

    /** The action under which the result is broadcast instead of returned, if the host set one. */
    val broadcastAction: String? get() = intent.getStringExtra(EXTRA_BROADCAST_ACTION)

    val broadcastPermission: String? get() = intent.getStringExtra(EXTRA_BROADCAST_PERMISSION)

    private val resultCallbacks = HashMap<Int, (resultCode: Int, data: Intent?) -> Unit>()

    /** The editor this activity is: the settings list it is started with must be of this type. */
    protected open fun getConfigType(): ConfigType = ConfigType.UNKNOWN

    fun getEditorProduct(): ConfigType = stateHandler.config

    /**
     * Takes the state handler kept over a configuration change, or makes one from the settings
     * list saved with the instance state or handed over in the intent. The list holds the default
     * assets and configs since it was made, the host's changes over them; only the default tools
     * are registered here.
     */
    protected open fun initStateHandler(savedInstanceState: Bundle?) {
        stateHandler = lastCustomNonConfigurationInstance as StateHandler? ?: run {
            val settingsList = savedInstanceState?.getParcelable(EXTRA_SETTINGS_LIST)
                ?: intent.getParcelableExtra<SettingsList>(EXTRA_SETTINGS_LIST)
                ?: throw IllegalStateException("The editor was started without a settings list")
            if (settingsList.config != getConfigType()) {
                throw IllegalArgumentException("A ${settingsList.config} settings list can't open the ${getConfigType()} editor")
            }
            StateHandler(this, settingsList).also { ClassPreloader.preloadAll() }
        }
    }

    @Deprecated("Keeps the state handler over a configuration change")
    override fun onRetainCustomNonConfigurationInstance(): Any = stateHandler

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_SETTINGS_LIST, stateHandler.createSettingsListDump())
    }

    /** Starts the activity for a result that is handed to [callback] instead of onActivityResult. */
    fun startActivityForResult(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) {
        val requestCode = CALLBACK_REQUEST_CODES + resultCallbacks.size
        resultCallbacks[requestCode] = callback
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    @Deprecated("Results of startActivityForResult(intent, callback) go to the callback")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = resultCallbacks.remove(requestCode)
        if (callback != null) {
            callback(resultCode, data)
        } else {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val CALLBACK_REQUEST_CODES = 0x4000

        /** The intent extras of the editor: the settings list, and where to broadcast the result. */
        const val EXTRA_SETTINGS_LIST = "SETTINGS_LIST"
        const val EXTRA_BROADCAST_ACTION = "BROADCAST_ACTION"
        const val EXTRA_BROADCAST_PERMISSION = "BROADCAST_PERMISSION"

        /** The editor activity of a context inside the editor. */
        @JvmStatic
        fun fromContext(context: Context): EditorActivity2 {
            var current: Context? = context
            while (current != null) {
                if (current is ImgLyContext) return current.editorActivity
                current = (current as? ContextWrapper)?.baseContext
            }
            throw IllegalArgumentException("$context is not inside an editor activity")
        }

        /**
         * An inflater whose views take the style that the theme gives [defStyleAttr], and whose
         * context is still inside the editor.
         */
        @JvmStatic
        fun createLayoutInflater(context: Context, defStyleAttr: Int): LayoutInflater {
            val style = TypedValue()
            if (defStyleAttr == 0 || !context.theme.resolveAttribute(defStyleAttr, style, true)) {
                return LayoutInflater.from(context)
            }
            val editor = fromContext(context)
            val themed = object : ContextThemeWrapper(context, style.resourceId), ImgLyContext {
                override val editorActivity: EditorActivity2 get() = editor
                override val stateHandler: StateHandler get() = editor.stateHandler
            }
            return LayoutInflater.from(context).cloneInContext(themed)
        }
    }
}

/*
 * Hosts the editor screen and carries an edit from start-up to a delivered result. onCreate
 * prepares the state handler and screen orientation before the base class runs, then
 * setupEditorView assigns the lateinit rootView and menuState that most later methods depend on.
 * An export request runs applyLockedOrientation, validateVideoTrim, exportTask and exportIfNeeded
 * in that order. It then goes either straight to saveResultAsync, or through exportToDestination,
 * handleEditorSave and the export callback into saveResultAsync. That method hands the result to
 * setExportResult, which sends it as a broadcast or as the activity result. Cancel paths end in
 * cancelAndFinish, and onPause and onResume lower and restore the export priority in pairs.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import export.ExportResult
import photopicker.PhotoPickerSupport
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.DefaultItem
import ly.img.android.pesdk.ui.widgets.ChoiceOverlayView
import ly.img.android.pesdk.ui.widgets.InfoOverlayView
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeUtils
import ly.img.android.pesdk.backend.model.constant.OutputMode
import panelitems.PermissionHelper
import permission.ClampUtils
import resources.LayoutIds
import resources.Layouts
import resources.Strings
import configuration.ConfigType
import configuration.ToolType
import support.ResultSupport
import java.util.ArrayList
import java.util.concurrent.TimeUnit

open class EditorActivity : EditorActivity2() {

    /**
     * Read once, in setupEditorView, so a subclass can supply its own layout by overriding this
     * value.
     */
    protected open val layoutId: Int = Layouts.editorActivity

    /**
     * Assigned in setupEditorView and used as the parent of every overlay and by onBackPressed.
     * Reading it before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    /**
     * Index of the next toolList entry that showNextTool opens. It only grows, so each entry is
     * opened at most once per activity instance.
     */
    private var menuIndex = 0
    private lateinit var menuState: UiStateMenu


    @Suppress("RemoveRedundantQualifierName")
    private val toolList: List<String> by lazy {
        ArrayList<String>().apply {
            try {
                if (stateHandler.isSupported(ToolType.TRIM)) {
                    // Lazy, so the menu lookups run only when a trim entry is actually added.
                    // Without composition support the id is the plain trim id. Otherwise it
                    // prefers the composition item's identifier, then the trim item's, and falls
                    // back to the literal composition id.
                    val toolName = lazy {
                        val menu = stateHandler[UiConfigMainMenu::class]
                        val menuItemGroup = menu.itemList
                        when {
                            !stateHandler.isSupported(ToolType.COMPOSITION) -> "imgly_tool_trim"
                            else -> (menuItemGroup.findById(
                                "imgly_tool_composition", true
                            ) as DefaultItem?)
                                ?.identifier
                                ?: (menuItemGroup.findById(
                                    "imgly_tool_trim", true
                                ) as DefaultItem?)?.identifier
                                ?: "imgly_tool_composition"
                        }
                    }

                    val settingsList = stateHandler[TrimSettings::class]
                    // ALWAYS adds the entry unconditionally, IF_NEEDED adds it only when the video
                    // is longer than the maximum trim length, and any other mode adds nothing.
                    when (settingsList.forceTrimMode) {
                        TrimSettings.ForceTrim.ALWAYS -> {
                            add(toolName.value)
                        }
                        TrimSettings.ForceTrim.IF_NEEDED -> {
                            val videoState = stateHandler[VideoState::class]

                            if (videoState.duration > settingsList.maximumTrimLength) {
                                add(toolName.value)
                            }
                        }
                        else -> {
                        }
                    }
                }
            } catch (e: NoClassDefFoundError) {
                // Trim module is not available
            }

            try {
                if (stateHandler.isSupported(ToolType.TRANSFORM)) {
                    val cropMode = stateHandler[UiConfigAspect::class]
                        .toolVisibility
                    val cropTool = UiConfigMainMenu.Companion
                    // SHOW_TOOL_WHEN_CROP_UNMATCHED adds the crop tool only when the transform
                    // settings report a custom aspect. Modes other than the two tested add
                    // nothing.
                    if (cropMode == UiConfigAspect.ShowMode.SHOW_TOOL_ALWAYS) {
                        add(cropTool.toolId)
                    } else if (cropMode == UiConfigAspect.ShowMode.SHOW_TOOL_WHEN_CROP_UNMATCHED) {
                        val hasCustomAspect =
                            stateHandler.getStateModel(TransformSettings::class.java).isCustomAspect
                        if (hasCustomAspect) {
                            add(cropTool.toolId)
                        }
                    }
                }
            } catch (e: NoClassDefFoundError) {
                // Transform module is not available
            }
            // Appended last, and only when a default tool is configured.
            stateHandler[UiConfigMainMenu::class].defaultTool?.also {
                add(it)
            }
        }
    }


    @Suppress("RemoveRedundantQualifierName", "MemberVisibilityCanBePrivate")
    protected open fun applyLockedOrientation() {
        try {
            if (validateVideoTrim()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                ThreadUtils.getInstance().addTask(exportTask)
            }
        } catch (e: NoClassDefFoundError) {
            // Trim module is not available
        }
    }

    /**
     * A single task object reused for every export request. If an export is already running, a
     * repeated request only logs an error instead of starting a second one.
     */
    private var exportTask = object :
        ThreadUtils.Task("startExport" + System.identityHashCode(this)) {
        override fun run() {
            val stateHandler = stateHandler
            if (stateHandler[EditorSaveState::class].isExporting()) {
                Log.e("IMGLY", "Still in export")
            } else {
                exportIfNeeded(stateHandler)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    open fun checkVideoTooShort(showMessage: Boolean): Boolean {
        if (getEditorProduct() != ConfigType.VESDK) return false
        if (stateHandler[LoadState::class].isUnsupported) return false

        val trimSettings = stateHandler[TrimSettings::class]
        val currentDuration = stateHandler[VideoState::class].duration

        if (currentDuration < trimSettings.minimalTrimLength) {
            // A missing composition module skips this early return and falls through to the
            // overlay.
            try {
                val composition = stateHandler[UiConfigComposition::class]
                if (stateHandler.isSupported(ToolType.COMPOSITION) && composition.isAllowed) {
                    return false
                }
            } catch (e: NoClassDefFoundError) {
                // Composition module is not available
            }
            val headLine = getString(Strings.videoMinLengthTitle)
            // The trim lengths are formatted as nanoseconds, so minimalTrimLength is held in that
            // unit.
            val formattedTime = TimeUtils.formatTime(
                trimSettings.minimalTrimLength,
                TimeUnit.NANOSECONDS
            )
            val hint = getString(Strings.videoMinLengthMessage, formattedTime)
            InfoOverlayView(this)
                .setListener { restart ->
                    if (restart) {
                        // Confirming the overlay leaves the editor with a CANCELED result.
                        cancelAndFinish()
                    }
                }
                .show(headLine, hint, rootView)
            return true
        }
        return false
    }

    /**
     * Returns false to block the export when a video's duration after trimming is below the
     * minimum. Non-video sources always pass.
     */
    private fun validateVideoTrim(): Boolean {
        val videoState = stateHandler[LoadState::class]
        if (videoState.sourceState == LoadState.SourceState.VIDEO) {
            val trimSettings = stateHandler[TrimSettings::class]

            val timeRange = trimSettings.remainingDuration

            if (timeRange < trimSettings.minimalTrimLength) {
                // A true result means checkVideoTooShort already put up its own overlay, so two
                // overlays are never stacked. Either way false is returned below and no export is
                // queued.
                if (!checkVideoTooShort(false)) {
                    val headLine = getString(Strings.editorExportCanceledOnVideoLengthTitle)
                    val formattedTime = TimeUtils.formatTime(
                        trimSettings.minimalTrimLength,
                        TimeUnit.NANOSECONDS
                    )
                    val hint = getString(Strings.editorExportCanceledOnVideoLengthMessage, formattedTime)
                    val okButton = getString(Strings.labelCancel)
                    val cancelButton = getString(Strings.labelOk)
                    ChoiceOverlayView(this)
                        .setListener { cancel ->
                            if (cancel) {
                                // Confirming the choice opens the composition tool, so the user
                                // can lengthen the video instead of exporting.
                                menuState.replaceWithToolById("imgly_tool_composition")
                            }
                        }
                        .show(rootView, headLine, hint, okButton, cancelButton)
                }
                return false
            }
        }
        return true
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun confirmExit() {
        val stateHandler = stateHandler
        val menu = stateHandler[UiConfigMainMenu::class]
        if (menu.showExitConfirmation && stateHandler.hasExitMessage(menu.isHidden)) {
            ChoiceOverlayView(this)
                .setListener { okButton ->
                    if (okButton) {
                        cancelAndFinish()
                    }
                }
                .show(
                    rootView,
                    message = getString(if (getEditorProduct() == ConfigType.VESDK) Strings.confirmExitVesdk else Strings.confirmExit)
                )
        } else {
            cancelAndFinish()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun resetLayerList(layerListSettings: LayerListSettings) {
        if (stateHandler[UiConfigMainMenu::class].isHidden) return
        // A layer's tool opened since (the options of a text just entered) keeps its layer.
        if (!menuState.isOnMainMenu) return
        // Clearing the selection here happens only when the main menu is visible and the user is
        // on it.
        layerListSettings.setSelected(null)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun closeEditor() {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    open fun onResultReady(editorResult: ExportResult): Boolean = true
    /**
     * Called only when no broadcast action is set, before the output mode is read, so a subclass
     * can still change SaveSettings here.
     */
    open fun onBeforeSave(stateHandler: StateHandler) {}

    /**
     * With a broadcast action, the result intent is broadcast under broadcastPermission and no
     * activity result is set. Otherwise CANCELED maps to RESULT_CANCELED and both done statuses
     * map to RESULT_OK. Any other status returns without setting a result.
     */
    open fun setExportResult(builder: ExportResult.Builder) {
        if (broadcastAction != null) {
            builder.buildIntent().also {
                it.action = broadcastAction
                sendBroadcast(it, broadcastPermission)
            }
        } else {
            val resultCode = when (builder.status) {
                ExportResult.Status.CANCELED -> RESULT_CANCELED
                ExportResult.Status.EXPORT_DONE -> RESULT_OK
                ExportResult.Status.DONE_WITHOUT_EXPORT -> RESULT_OK
                else -> return
            }
            setResult(resultCode, builder.buildIntent())
        }
    }

    private fun cancelAndFinish() {
        val stateHandler = stateHandler
        val loadSettings = stateHandler[LoadSettings::class]

        val builder = ExportResult.Builder(ExportResult.Status.CANCELED)
        builder.setProduct(stateHandler.config)
        builder.setSource(loadSettings.source)
        // The settings dump is taken before release() below, while the state is still intact.
        builder.setSettingsList(stateHandler.createSettingsListDump())

        stateHandler.release()
        setExportResult(builder)

        finish()
    }

    /**
     * Builds an EXPORT_DONE result when fullExport is set and DONE_WITHOUT_EXPORT otherwise. UI
     * work is posted back to the main thread.
     */
    open fun saveResultAsync(source: Uri?, result: Uri?, fullExport: Boolean) {
        @Suppress("RemoveRedundantQualifierName")
        object : ThreadUtils.Task("OnResultSaving" + System.identityHashCode(this)) {
            override fun run() {
                val builder = ExportResult.Builder(
                    if (fullExport) ExportResult.Status.EXPORT_DONE else ExportResult.Status.DONE_WITHOUT_EXPORT
                )
                builder.setSettingsList(stateHandler.createSettingsListDump())
                builder.setSource(source)
                builder.setOutputUri(result)
                val returnResult = onResultReady(builder.build())
                if (returnResult) {
                    stateHandler[EditorShowState::class].markSettled()
                }
                ThreadUtils.runOnMainThread {
                    stateHandler[ProgressState::class].stop()
                    // Undoes the SCREEN_ORIENTATION_LOCKED that applyLockedOrientation set for the
                    // export.
                    applyScreenOrientation()

                    if (returnResult) {
                        setExportResult(builder)
                        finish()
                    }
                }
            }
        }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The state handler must exist before applyScreenOrientation reads it, and both run before
        // super.onCreate. The views are set up only after it.
        initStateHandler(savedInstanceState)
        applyScreenOrientation()
        super.onCreate(savedInstanceState)

        setupEditorView()

        @Suppress("RemoveRedundantQualifierName")
        if (this@EditorActivity.lastCustomNonConfigurationInstance == null) {
            stateHandler[EditorShowState::class].markReady()
        }
    }

    /**
     * The first call stores the manifest's requestedOrientation in manifestValue. Later calls,
     * including those made while the export lock is active, therefore still know the original
     * value. It throws if the manifest sets an orientation other than
     * SCREEN_ORIENTATION_UNSPECIFIED that disagrees with a non-MANIFEST mode. Example: the
     * manifest declares landscape and the mode is MANIFEST, so landscape is stored and then
     * applied.
     */
    protected open fun applyScreenOrientation() {
        val orientation = stateHandler[UIConfigScreenOrientation::class]
        val orientationMode = orientation.mode

        if (orientation.manifestValue == null) {
            orientation.manifestValue = requestedOrientation

            if (orientation.manifestValue != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
                orientationMode != UIConfigScreenOrientation.Mode.MANIFEST &&
                orientationMode.value != orientation.manifestValue
            ) {
                throw RuntimeException("You have specified an orientation in the manifest, that differs the value in the settings." +
                        " Please remove the orientation from the manifest")
            }
        }
        val newOrientation: Int = when (orientationMode) {
            UIConfigScreenOrientation.Mode.MANIFEST -> orientation.manifestValue
                ?: requestedOrientation
            else -> orientationMode.value
        }
        // requestedOrientation is written only when it changes.
        if (newOrientation != requestedOrientation) {
            requestedOrientation = newOrientation
        }
    }

    open fun setupEditorView() {
        // The theme is set before setContentView, so the inflated layout uses it.
        setTheme(
            stateHandler[UiConfigTheme::class].theme
        )

        stateHandler[LayerListSettings::class].initLayerList()

        setContentView(this@EditorActivity.layoutId)

        // A layout without the editorRoot id falls back to the window's decor view.
        rootView = findViewById<View>(LayoutIds.editorRoot) ?: window.decorView

        menuState = stateHandler[UiStateMenu::class]
        // Registered only after rootView and menuState are assigned. onDestroy unregisters it.
        this.stateHandler.register(this)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun hideMenu() {
        menuState.leaveCurrentTool(false)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun showMenu() {
        menuState.leaveCurrentTool(true)
    }

    // Opens the next tool of the start-up tool list
    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun showNextTool() {
        if (stateHandler[UiConfigMainMenu::class].isHidden) return
        // Each call opens one entry and moves on. Example: for [trim, crop], the first call opens
        // trim, the second opens crop, and a third does nothing. A hidden main menu stops the walk
        // without advancing.
        val toolId = toolList.getOrNull(menuIndex)
        if (toolId != null) {
            menuState.replaceWithToolById(toolId)
            menuIndex++
        }
    }

    /**
     * Confirming the overlay cancels the edit with a CANCELED result.
     */
    open fun showErrorAlert() {
        val headLine = getString(Strings.editorErrorTitle)
        val hint = getString(Strings.editorErrorMessage)

        InfoOverlayView(this)
            .setListener { restart ->
                if (restart) {
                    cancelAndFinish()
                }
            }
            .show(headLine, hint, rootView)
    }

    @Suppress("unused")
    open fun checkVideoLength() {
        checkVideoTooShort(true)
    }

    /**
     * Without a broadcast action, the output mode decides: EXPORT_IF_NECESSARY exports only when
     * hasChanges(false) is true, and EXPORT_ONLY_SETTINGS_LIST never exports. A skipped export
     * reports the loaded source as both source and output. With a broadcast action, doExport stays
     * false, so handleEditorSave only prepares the broadcast.
     */
    private fun exportIfNeeded(stateHandler: StateHandler) {
        val editorSaveState = stateHandler[EditorSaveState::class]

        var doExport = false
        if (broadcastAction == null) {
            onBeforeSave(stateHandler)
            val saveSettings = stateHandler[SaveSettings::class]
            when (saveSettings.outputMode) {
                OutputMode.EXPORT_ALWAYS -> doExport = true
                OutputMode.EXPORT_IF_NECESSARY -> doExport = editorSaveState.hasChanges(false)
                OutputMode.EXPORT_ONLY_SETTINGS_LIST -> doExport = false
            }

            if (!doExport) {
                val loadSettings = stateHandler[LoadSettings::class]
                val source = loadSettings.source
                saveResultAsync(source, source, false)
            }
        }
        if (broadcastAction != null || doExport) {
            // The first callback sends the user to the storage-permission prompt on the main
            // thread. The second continues the save.
            editorSaveState.exportToDestination(
                this,
                {
                    ThreadUtils.runOnMainThread { requestStoragePermission() }
                }, {
                    // On API 33 and above, when PhotoPickerSupport reports the permission as
                    // granted, a further permission is requested. The save continues whether it is
                    // granted or denied, so the answer never blocks the export.
                    if (Build.VERSION.SDK_INT >= 33 && PhotoPickerSupport.isPermissionGranted()) {
                        PermissionHelper.requestPermission(
                            ClampUtils.PermissionRequest(
                                this
                            ),
                            PermissionHelper.REQUEST_CODE,
                            object : PermissionHelper.Callback {
                                override fun onGranted() {
                                    handleEditorSave(editorSaveState, doExport)
                                }

                                override fun onDenied() {
                                    handleEditorSave(editorSaveState, doExport)
                                }
                            })
                    } else
                        handleEditorSave(editorSaveState, doExport)


                })
        }
    }

    protected open fun requestStoragePermission() {
        // Restores the configured orientation first, since the export had locked it.
        applyScreenOrientation()
        // When a rationale is due, only a toast is shown. Otherwise the overlay offers to open
        // this app's details page in the system settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val message = getString(Strings.saveErrorDeniedRationale)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        } else {
            val title = getString(Strings.saveErrorDeniedTitle)
            val message = getString(Strings.saveErrorDeniedMessage)
            val action = getString(Strings.labelGrant)
            val dismiss = getString(Strings.labelDismiss)
            ChoiceOverlayView(this)
                .setListener { openSystemSettings ->
                    if (openSystemSettings) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    }
                }.show(rootView, title, message, action, dismiss)
        }
    }

    private fun handleEditorSave(editorSaveState: EditorSaveState, doExport: Boolean) {
        val stateHandler = stateHandler
        // Runs for every save path, including broadcast-only saves that start no export.
        ResultSupport.prepareResultBroadcast(
            this@EditorActivity,
            stateHandler,
            broadcastAction,
            broadcastPermission
        )
        // Only a real export shows progress. Its callback passes the source and output URIs on as
        // a full export.
        if (doExport) {
            this.stateHandler[ProgressState::class].start()
            editorSaveState.startExportWithCallback(this) { _, source, result ->
                saveResultAsync(source, result, true)
            }
        }
    }

    override fun onBackPressed() {
        // An open choice overlay takes the back press first. On the start tool, back closes the
        // editor. In other tools it cancels when the panel allows it and accepts otherwise.
        if (!ChoiceOverlayView.dismissFrom(rootView)) {
            when (menuState.currentToolData.id) {
                menuState.startToolIdOrDefault ->
                    menuState.onCloseClicked()

                else -> if (menuState.currentToolPanel.isCancelable()) {
                    menuState.onCancelClicked()
                } else {
                    menuState.onAcceptClicked()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding here is what lets the PermissionHelper callback in exportIfNeeded fire.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // A running export gets its normal priority back, and smart stickers refresh weather that
        // went stale while the editor was away. Other sticker failures are ignored here as well.
        if (encodingLowered) {
            RoxSaveOperation.releaseLowPriorityBackgroundEncoding()
            encodingLowered = false
        }
        try {
            stateHandler[SmartStickerConfig::class].refreshWeather()
        } catch (e: NoClassDefFoundError) {
            // Sticker module is not available
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // While the editor is in the background, a running export gives way to the foreground app.
        RoxSaveOperation.acquireLowPriorityBackgroundEncoding()
        encodingLowered = true
    }

    /** Whether onPause lowered the export priority, which onResume then gives back. */
    private var encodingLowered = false

    override fun onDestroy() {
        // Unregistering before super.onDestroy mirrors the registration in setupEditorView.
        stateHandler.unregister(this@EditorActivity)
        super.onDestroy()
    }
}

/*
 * Runs a camera screen that shows a live preview with a filter strip and an intensity slider,
 * takes a photo or picks one from the gallery, and then either opens the editor or returns the
 * image as the activity result. onCreate sets up the state handler, the views, the slider and the
 * filter adapter. onResume waits for layout and then calls startCamera to bind a 16:9 preview. A
 * captured photo (onSaved) and a gallery pick (onActivityResult) both end in applyPickedImage,
 * which leads to ExportLauncher or startExportTask. Shared state lives in stateHandler models, and
 * autoHideTimer fades the slider out after 3000 ms without interaction.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.core.app.ActivityCompat
import camera.CameraFacing
import camera.FlashMode
import cameraui.R
import commonui.R as CommonR
import export.ExportResult
import filter.FilterAsset
import launcher.ExportLauncher
import ly.img.android.camera.CameraController
import ly.img.android.camera.CameraPreviewView
import ly.img.android.camera.CameraView
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.widgets.ChoiceOverlayView
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.AutoHideTimer
import ly.img.android.pesdk.utils.ThreadUtils
import panelitems.PanelItemList
import panelitems.PermissionHelper
import ly.img.android.pesdk.utils.AnimationEndListener
import app.AppContext
import configuration.ConfigType
import sdk.R as SdkR
import configuration.ToolType

open class CameraPreviewActivity : EditorActivity2(), OptionAdapter.OnItemClickListener, CameraView.PictureCallback, CameraController.OnReadyListener, SeekSlider.SeekChangeListener {

  /**
   * Lazy, so the lookup runs on first use after initStateHandler in onCreate, not when the
   * activity is constructed.
   */
  private val cameraState: CameraState by lazy { stateHandler[CameraState::class] }
  private val filterSettings: FilterSettings by lazy { stateHandler[FilterSettings::class] }
  /**
   * Restarted with 3000 ms on every slider drag, filter pick and slider show; its listener, added
   * in onCreate, fades the slider out only while isCameraActive is true.
   */
  private val autoHideTimer = AutoHideTimer()

  // View
  private var thumbnailView: ImageSourceView? = null
  private var seekSlider: SeekSlider? = null
  private var cameraView: CameraView? = null
  /**
   * Assigned in onCreate before bindViews; any use before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var camera: CameraController
  /**
   * Replaced with a new instance on every onResume; startCamera returns without doing anything
   * while this is null.
   */
  private var previewUseCase: CameraPreviewView? = null
  private var filterContainer: ExpandableView? = null
  private var filterList: HorizontalListView? = null
  private var flashLabel: TextView? = null
  private var flashButton: View? = null
  private var flashToggle: ToggleButton? = null
  /**
   * Set true at the end of startCamera and false at the start of onPause.
   */
  private var isCameraActive = false
  /**
   * Holds Thread.NORM_PRIORITY from construction; onPause writes it back to the current thread.
   */
  private var threadPriority: Int = Thread.NORM_PRIORITY

  /**
   * Maps the controller's flash mode to a label string: AUTO gives style_default, ON gives
   * style_toolbar, and any other mode, such as OFF, gives style_dialog. Returns silently when
   * there is no label view.
   */
  private fun updateFlashLabel() {
    val o = this.flashLabel ?: return
    val mode = camera.getFlashMode()
    val id = when (mode) {
      FlashMode.AUTO -> R.string.style_default
      FlashMode.ON -> R.string.style_toolbar
      else -> R.string.style_dialog
    }
    o.text = resources.getString(id)
  }

  /**
   * Shared end point of capture and gallery pick. It stores the uri as the load source, then
   * checks doOpenEditorAfterCapture: if true, it starts the editor with request code 2, whose
   * result onActivityResult forwards; if false, it returns the uri as both source and output
   * through startExportTask.
   */
  private fun applyPickedImage(uri: Uri?) {
    stateHandler[LoadSettings::class].source = uri
    if (stateHandler[CameraSettings::class].doOpenEditorAfterCapture) {
      // The dump is taken after the source is set, so the launched editor gets the new uri.
      val settingsList = stateHandler.createSettingsListDump()
      ExportLauncher(this).apply {
        setSettingsList(settingsList)
        start(this@CameraPreviewActivity, 2)
      }
    } else {
      startExportTask(uri, uri)
    }
  }

  /**
   * Returns the mode the controller reports having applied, which can be null; onToggleFlashLight
   * then stores OFF.
   */
  private fun setFlashMode(newMode: FlashMode): FlashMode? {
    return camera.setFlashMode(newMode)
  }

  /**
   * Fades the slider's alpha from its current value to 1 or 0. A fade-in also restarts the
   * auto-hide timer, so the slider hides again after 3 s of no interaction. indirectShowInside
   * adds a 300 ms start delay, but every call here passes false.
   */
  private fun animateFilterVisibility(visible: Boolean, indirectShowInside: Boolean) {
    val slider = this.seekSlider ?: return
    AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(slider, "alpha", slider.alpha,
          (if (visible) 1.0 else 0.0).toFloat())
      )
      if (visible) {
        autoHideTimer.restart(3000)
      }
      addListener(AnimationEndListener(slider))
      if (indirectShowInside) {
        startDelay = 300
      }
      start()
    }
  }

  /**
   * Animates the neutral start point and the value together from their current values; the
   * animators reach SeekSlider through the named properties.
   */
  private fun animateSliderTo(intensity: Float, neutralStartPoint: Float) {
    val slider = this.seekSlider ?: return
    AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(slider, "neutralStartPoint", slider.neutralStartPoint,
          neutralStartPoint),
        ObjectAnimator.ofFloat(slider, "value", slider.value, intensity)
      )
      start()
    }
  }

  /**
   * Finds views under ids whose names do not match their roles, such as the shutter button under
   * viewTitle. The !! and the non-null casts throw if an id is missing or has another type. Only
   * flashToggle uses a safe cast and ends up null in that case.
   */
  private fun bindViews() {
    val shutterButton = findViewById<ShutterButton>(R.id.viewTitle)!!
    val galleryButton = findViewById<GalleryButton>(R.id.viewList)!!
    val switchButton = findViewById<ImageSourceView>(R.id.viewContainer)!!

    cameraView = findViewById<View>(R.id.viewToolbar) as CameraView
    flashButton = findViewById(R.id.viewSlider)
    thumbnailView = findViewById<View>(R.id.viewLabel) as ImageSourceView

    flashLabel = findViewById<View>(R.id.viewButton) as TextView
    // INVISIBLE still takes up layout space; flash is driven by flashButton and flashLabel
    // instead.
    flashToggle = (findViewById<View>(R.id.viewHeader) as? ToggleButton)
      ?.apply {
        visibility = View.INVISIBLE
      }

    filterList = findViewById<View>(R.id.viewCanvas) as HorizontalListView
    filterContainer = findViewById<View>(R.id.viewPanel) as ExpandableView
    val expandButton = findViewById<ExpandToggleButton>(R.id.viewIcon)!!

    shutterButton.setOnClickListener { v ->
      onTakePicture(v)
    }
    switchButton.setOnClickListener { v ->
      onSwitchCamera(v)
    }
    flashButton?.setOnClickListener { v ->
      onToggleFlashLight(v)
    }
    galleryButton.setOnClickListener { v ->
      openGalleryPicker(v as GalleryButton)
    }

    // The slider is shown only when the panel is expanded and the current filter has an intensity;
    // collapsing the panel always fades it out.
    expandButton.setOnCheckedChangeListener { buttonView, isChecked ->
      onExpandToggled(buttonView as ExpandToggleButton, isChecked)
      this@CameraPreviewActivity.animateFilterVisibility(
        this@CameraPreviewActivity.filterSettings.filter.hasIntensity() && isChecked, false)
    }
    switchButton.setImageSource(ImageSource.create(R.drawable.icon_check))
    thumbnailView?.setImageSource(ImageSource.create(R.drawable.icon_close))
  }

  /**
   * Shows the panel and then reports it opened, or reports it closed and then hides it. The
   * cameraState calls still run when filterContainer is null.
   */
  open fun onExpandToggled(buttonView: ExpandToggleButton?, isChecked: Boolean) {
    if (isChecked) {
      filterContainer?.show()
      cameraState.onFilterPanelOpened()
    } else {
      cameraState.onFilterPanelClosed()
      filterContainer?.hide()
    }
  }

  /**
   * Builds the result on a ThreadUtils worker task: status EXPORT_DONE, product PESDK, a settings
   * dump, and the source and output uris. It then returns to the UI thread to complete
   * ProgressState, set RESULT_OK with the built intent and finish.
   */
  open fun startExportTask(sourceUri: Uri?, resultUri: Uri?) {
    ThreadUtils.getInstance().addTask(object : ThreadUtils.Task("OnResultSaving") {
      override fun run() {
        val result = ExportResult.Builder(ExportResult.Status.EXPORT_DONE)
        result.setProduct(ConfigType.PESDK)
        result.setSettingsList(stateHandler.createSettingsListDump())
        result.setSource(sourceUri)
        result.setOutputUri(resultUri)

        runOnUiThread {
          stateHandler.getStateModel(ProgressState::class.java).complete()
          setResult(Activity.RESULT_OK, result.buildIntent())
          finish()
        }
      }
    })
  }

  /**
   * Looks the item up in the filter asset list and does nothing if the item is null or has no
   * match. If the new filter's default intensity equals the current filter's, only the neutral
   * point changes and filterSettings.intensity keeps its value. Otherwise, for example a current
   * default of 0.75 and a new default of 1.0, it sets the intensity to 1.0 and animates the slider
   * from its current value to 1.0.
   */
  open fun applyFilterItem(item: StringKeyItem?) {
    if (item == null) return
    val filterValue = item.getConfig((stateHandler.getStateModel(AssetConfig::class.java) as AssetConfig).getAssetList(FilterAsset::class.java)) as FilterAsset?

    if (filterValue != null) {
      val currentFilter = filterSettings.filter

      val intensity = filterValue.getDefaultIntensity()
      seekSlider?.setSnapValue(intensity)

      if (intensity == currentFilter.getDefaultIntensity()) {
        seekSlider?.neutralStartPoint = filterValue.getNeutralPoint()
      } else {
        seekSlider?.setSnapValue(intensity)

        filterSettings.intensity = intensity
        animateSliderTo(intensity, filterValue.getNeutralPoint())
      }

      // Assigned only after the comparison above, because that comparison reads the previous
      // filter from filterSettings.filter.
      filterSettings.filter = filterValue
      filterList?.scrollItemToVisible(item)
      this.animateFilterVisibility(filterValue.hasIntensity(), false)
      autoHideTimer.restart(3000)
    }
  }

  /**
   * Request code 1 is handled in onActivityResult. onPhotoRollOpened is reported only if a picker
   * activity was found; otherwise a toast is shown.
   */
  open fun openGalleryPicker(galleryButton: GalleryButton?) {
    val intent = Intent(Intent.ACTION_PICK)
    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
    try {
      startActivityForResult(intent, 1)
      cameraState.onPhotoRollOpened()
    } catch (e: ActivityNotFoundException) {
      Toast.makeText(AppContext.getContext(), R.string.style_text, Toast.LENGTH_LONG).show()
    }

  }

  /**
   * Needs both previewUseCase and cameraView, so it does nothing before onResume has created the
   * preview view. The Preview use case is built and bound inside runOnCameraProvider, while the
   * preview view, the ready listener and the flash mode are set right here.
   */
  fun startCamera(cameraSelector: CameraSelector) {
    val previewUseCase = previewUseCase ?: return
    val cameraView = cameraView ?: return

    Log.i("CameraActivity", "onResume: " + Size(cameraView.width, cameraView.height))

    camera.runOnCameraProvider {
      val preview = Preview.Builder()
        .setTargetAspectRatio(AspectRatio.RATIO_16_9)
        .build().also {
          previewUseCase.setPreview(it)
        }

      camera.bindUseCases(this, preview, cameraSelector)
    }

    cameraView.setPreview(previewUseCase)

    camera.setReadyListener(this)
    // Applies the flash mode saved in cameraState on every start, including after a camera switch.
    setFlashMode(cameraState.flashMode)
    isCameraActive = true
    cameraView.resume()
  }

  /**
   * Each drag writes the value straight into filterSettings and pushes the auto-hide back by
   * another 3000 ms.
   */
  override fun onSeekChanged(seekBar: SeekSlider, value: Float) {
    filterSettings.intensity = value
    autoHideTimer.restart(3000)
  }


  /**
   * Posting through flashButton runs the label update on the UI thread; with no flash button the
   * label is not refreshed.
   */
  override fun onReady(camera: CameraController) {
    flashButton?.post { updateFlashLabel() }
  }

  /**
   * Blocks the calling thread on the holder until one of the two prepareOutputUri callbacks fills
   * it: the first lambda is the failure path and the trailing one is the success path.
   */
  override val outputUri: Uri? get() {
    val waiter = ThreadUtils.ResultHolder<Uri>()
    waiter.prepare()
    // Prepare first so a value delivered by an earlier call is not returned. On failure the
    // permission prompt is posted to the UI thread and null is delivered at once, so get()
    // returns without waiting for the user's answer.
    cameraState.prepareOutputUri(this, {
      ThreadUtils.runOnMainThread {
        requestStoragePermission()
      }
      waiter.set(null)
    }) { waiter.set(cameraState.outputUri) }
    return waiter.get()
  }


  /**
   * Records the capture in cameraState and then follows the same path as a gallery image.
   */
  override fun onSaved(uri: Uri) {
    cameraState.onPictureTaken()
    applyPickedImage(uri)
  }

  override fun onSeekFinished(seekBar: SeekSlider, value: Float) {}

  /**
   * The toast goes through runOnUiThread so it works from whichever thread reports the error; it
   * falls back to toString when there is no localized message.
   */
  override fun onError(e: Exception) {
    e?.printStackTrace()
    runOnUiThread {
      Toast.makeText(this, e.localizedMessage ?: e.toString(), Toast.LENGTH_LONG).show()
    }
  }

  /**
   * If the system asks for a rationale, only a toast is shown. Otherwise an overlay is shown, and
   * a positive answer opens this app's details page in system settings. The permission itself is
   * not requested here.
   */
  protected open fun requestStoragePermission() {
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Toast.makeText(this, getString(CommonR.string.permission_generic_info_text), Toast.LENGTH_LONG).show()
    } else {
      val dialog = ChoiceOverlayView(this)
        .setListener { status ->
          if (status) {
            val intent = Intent()
              .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
              .setData(Uri.fromParts("package", packageName, null))
            startActivity(intent)
          }
        }
      val anchorView = findViewById<View>(R.id.rootView)
      dialog.show(anchorView, getString(CommonR.string.permission_save_image_headline),
        getString(CommonR.string.permission_save_image_msg_sharing),
        getString(CommonR.string.action_save),
        getString(CommonR.string.action_cancel))
    }
  }

  /**
   * For the gallery pick, a non-OK result, missing data or an unsupported image each report
   * onPhotoRollCanceled, and the unsupported case also shows a toast. Code 2 forwards the editor's
   * result code and data unchanged, then finishes. Other codes are left to super.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Request code 1 is the gallery pick from openGalleryPicker.
    if (requestCode == 1) {
      if (resultCode != Activity.RESULT_OK || data == null) {
        cameraState.onPhotoRollCanceled()
      } else {
        if (ImageSource.create(data.data).isSupportedImage) {
          applyPickedImage(data.data)
        } else {
          Toast.makeText(AppContext.getContext(), SdkR.string.error_unsupportedImage, Toast.LENGTH_LONG).show()
          cameraState.onPhotoRollCanceled()
        }
      }
    } else if (requestCode == 2) {
      setResult(resultCode, data)
      finish()
    }
  }


  /**
   * The canceled result is set before super handles back, so the caller sees RESULT_CANCELED.
   */
  override fun onBackPressed() {
    setResult(Activity.RESULT_CANCELED)
    super.onBackPressed()
  }

  /**
   * Only redraws the camera view; the camera is not rebound here.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    cameraView?.invalidate()
  }

  override fun getConfigType() = ConfigType.PESDK

  /**
   * initStateHandler runs before super.onCreate so that state models exist. The theme from
   * UiConfigTheme is applied before setContentView so the layout inflates with it.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    initStateHandler(savedInstanceState)
    super.onCreate(savedInstanceState)
    setTheme(stateHandler.getStateModel(UiConfigTheme::class.java).theme)
    setContentView(R.layout.activity_camera_main)

    camera = CameraController.getInstance2(this)

    // Bind and init
    bindViews()

    // Checking isCameraActive keeps a timer that fires after onPause from animating the slider.
    autoHideTimer.addListener { if (isCameraActive) animateFilterVisibility(false, false) }

    // SEEK SLIDER
    seekSlider = findViewById<SeekSlider?>(R.id.viewDialog)?.apply {
      // Range 0 to 1, the same scale as the intensity stored in filterSettings.
      setRange(0.0F, 1.0F)
      setSteps(255)
      val intensity = filterSettings.filter.getDefaultIntensity()
      setValue(intensity)
      setSnapValue(intensity)
      neutralStartPoint = filterSettings.filter.getNeutralPoint()

      setOnSeekBarChangeListener(this@CameraPreviewActivity)
    }

    // FILTER SELECTOR
    if (!ConfigType.PESDK.supports(ToolType.FILTER)) {
      filterList?.visibility = View.GONE
    } else {
      val adapter = OptionAdapter()
      val rootItem: PanelItemList = stateHandler.getStateModel(UiConfigFilter::class.java).filterList
      adapter.setData(rootItem)
      adapter.setOnItemClickListener(this)
      adapter.setSelection(rootItem.findById(filterSettings.filter.getId(), true))
      filterList?.setAdapter(adapter)
    }

    // A failure to create the location source is only printed, so the screen still opens.
    try {
      stateHandler.getStateModel(CameraSettings::class.java).createLocationSource()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onItemClick(item: AdapterItem?) {
    applyFilterItem(item as StringKeyItem?)
  }

  /**
   * Clears isCameraActive first, pauses the view and removes the ready listener, so onReady no
   * longer posts label updates to the paused screen.
   */
  override fun onPause() {
    isCameraActive = false
    cameraView?.apply {
      pause()
      this@CameraPreviewActivity.camera.setReadyListener(null)
    }
    Thread.currentThread().priority = threadPriority
    super.onPause()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * The camera start is posted, and the posted runnable posts itself again while the width is 0 or
   * less, so startCamera runs only once the view has a size. The facing stored in cameraState
   * selects the camera: BACK uses the back camera and anything else the front.
   */
  override fun onResume() {
    super.onResume()
    previewUseCase = CameraPreviewView(this)
    val cameraView = cameraView ?: return
    cameraView.post(object : Runnable {
      override fun run() {
        // Retry until the view has been laid out
        if (cameraView.getWidth() <= 0) {
          cameraView.post(this)
          return
        }

        val cameraSelector = when (cameraState.cameraFacing) {
          CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
          else -> CameraSelector.DEFAULT_FRONT_CAMERA
        }
        startCamera(cameraSelector)
      }
    })
  }


  override fun onStart() {
    super.onStart()
  }

  override fun onStop() {
    super.onStop()
  }

  /**
   * FRONT becomes BACK and any other facing becomes FRONT; the camera is then restarted with the
   * selector for the new facing.
   */
  open fun onSwitchCamera(ignore: View?) {
    cameraState.setCameraFacing(when (cameraState.cameraFacing) {
      CameraFacing.FRONT -> CameraFacing.BACK
      else -> CameraFacing.FRONT
    })
    val cameraSelector = when (cameraState.cameraFacing) {
      CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
      else -> CameraSelector.DEFAULT_FRONT_CAMERA
    }
    startCamera(cameraSelector)
  }

  /**
   * Reports the capture to cameraState and hands this activity to camera.attach; the outcome comes
   * back through onSaved or onError.
   */
  open fun onTakePicture(ignore: View?) {
    cameraState.onPictureTake()
    camera.attach(this, this)
  }

  /**
   * Cycles the flash mode OFF to ON to AUTO to OFF (ON becomes AUTO, AUTO becomes OFF, anything
   * else becomes ON). It stores the mode the controller applied, or OFF if the controller returned
   * null.
   */
  open fun onToggleFlashLight(ignore: View?) {
    val newFlashMode = when (camera.getFlashMode()) {
      FlashMode.AUTO -> FlashMode.OFF
      FlashMode.ON -> FlashMode.AUTO
      else -> FlashMode.ON
    }
    cameraState.setFlashMode(setFlashMode(newFlashMode) ?: FlashMode.OFF)
  }

  /**
   * Reapplies the fullscreen layout flags to the camera view every time the window gains focus.
   */
  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) {
      cameraView?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
  }


  companion object


}

package ly.img.android.camera

import android.content.Context
import android.util.Log
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import camera.CameraFacing
import camera.FlashMode
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.utils.ReferenceHolder
import streams.UriOutputStreams

/**
 * Single shared controller per process; obtain it through getInstance2, since the constructor is
 * private.
 */
class CameraController private constructor(context: Context) {

    /**
     * A class for resolution of the camera preview size
     */
    inner class Size2(w: Int, h: Int) {
        @JvmField
        var width = w
        @JvmField
        var height = h
        override fun equals(other: Any?): Boolean {
            return other is Size2 && width == other.width && height == other.height
        }

        override fun hashCode(): Int {
            // Matches equals: equal sizes give equal hashes. For example, 1024x768 gives 1024 *
            // 32713 + 768 = 33498880.
            return width * 32713 + height
        }
    }

    /**
     * A listener that is notified by the CameraController
     */
    interface OnReadyListener {
        /**
         * Called after the flash mode was set
         *
         * @param controller the notifying camera controller
         */
        fun onReady(controller: CameraController)
    }

    /**
     * A listener to get changes of the focus state
     */
    interface OnStateListener {
        /**
         * Called when if the state is changed
         *
         * @param hasFocus     true if the camera has focus
         * @param controller   the camera controller
         */
        fun onStateChanged(hasFocus: Boolean, controller: CameraController)
    }

    private var flashMode = FlashMode.OFF
    var orientation = 0
    private var cameraFacing = CameraFacing.BACK
    private var camera: Camera? = null
    private var callback: OnStateListener? = null
    private var listener: CameraView.PictureCallback? = null
    private var readyListener: OnReadyListener? = null
    private var preview: Preview? = null
    private val useCaseHolder = ReferenceHolder<Preview> { }

    private val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

    private val mainExecutor = ContextCompat.getMainExecutor(context)

    @Synchronized
    private fun bindCamera(lifecycleOwner: LifecycleOwner) {
        runOnCameraProvider {
            val cameraSelector = when (cameraFacing) {
                CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
                else -> CameraSelector.DEFAULT_FRONT_CAMERA
            }

            val imageCapture: ImageCapture = ImageCapture.Builder()
                .build()

            // unbindAll also removes the Preview bound by bindUseCases, so it is bound again
            // together with the capture use case.
            requireCameraProvider().unbindAll()
            val preview = this@CameraController.preview
            camera = if (preview != null) {
                requireCameraProvider().bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageCapture)
            } else {
                requireCameraProvider().bindToLifecycle(lifecycleOwner, cameraSelector, imageCapture)
            }


            // The flash mode is read once, at bind time. A later setFlashMode does not reach this
            // ImageCapture.
            val flashMode = when (getFlashMode()) {
                FlashMode.ON -> ImageCapture.FLASH_MODE_ON
                FlashMode.AUTO -> ImageCapture.FLASH_MODE_AUTO
                FlashMode.OFF -> ImageCapture.FLASH_MODE_OFF
            }
            imageCapture.setFlashMode(flashMode)

            val listener = this@CameraController.listener
            if (listener != null) {
                // Without an output URI, or if the stream cannot be opened, no picture is taken and
                // listener is cleared so later attach calls can bind again.
                val uri = listener.outputUri
                val stream = try {
                    uri?.let { UriOutputStreams.open(it) }
                } catch (e: Exception) {
                    listener.onError(e)
                    null
                }
                if (uri == null || stream == null) {
                    this@CameraController.listener = null
                } else {
                    val outputOptions = ImageCapture.OutputFileOptions.Builder(stream).build()

                    imageCapture.takePicture(
                        outputOptions,
                        mainExecutor,
                        object : ImageCapture.OnImageSavedCallback {
                            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                                this@CameraController.listener?.onSaved(uri)
                                finish()
                            }

                            override fun onError(exception: ImageCaptureException) {
                                this@CameraController.listener?.onError(exception)
                                finish()
                            }

                            // Runs after both success and error. It unbinds the capture use case
                            // and clears listener so attach can bind again.
                            private fun finish() {
                                runCatching { stream.close() }
                                requireCameraProvider()
                                    .unbind(imageCapture)
                                this@CameraController.listener = null
                            }
                        })
                }
            }
        }
    }

    fun bindUseCases(lifecycleOwner: LifecycleOwner, preview: Preview, cameraSelector: CameraSelector) {

        // Selectors are matched by equality; any selector other than the two defaults is recorded
        // as BACK.
        cameraFacing = when (cameraSelector) {
            CameraSelector.DEFAULT_BACK_CAMERA -> CameraFacing.BACK
            CameraSelector.DEFAULT_FRONT_CAMERA -> CameraFacing.FRONT
            else -> CameraFacing.BACK
        }
        runOnCameraProvider { cameraProvider ->
            try {
                this@CameraController.preview = preview
                cameraProvider.unbindAll()
                // camera is what focusAt uses. If binding throws, the error is only logged and
                // camera keeps its previous value.
                camera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview)
            } catch (exception: Exception) {
                Log.e("IMGLY Camera", "Use case binding failed", exception)
            }
        }
    }

    private fun notifyReady() {
        readyListener?.onReady(this@CameraController)
    }

    private fun requireCameraProvider(): ProcessCameraProvider {
        // get() blocks until the provider is ready. Inside runOnCameraProvider the future has
        // already completed.
        return cameraProviderFuture.get()
    }

    fun attach(lifecycleOwner: LifecycleOwner, listener: CameraView.PictureCallback?) {
        // Calls are ignored while a capture is pending, that is, while listener is still set.
        if (this.listener != null) return
        this.listener = listener
        bindCamera(lifecycleOwner)
    }

    /**
     * Set listener that is notified when the flash mode is set.
     *
     * @param readyListener The listener to get the notification
     */
    fun setReadyListener(readyListener: OnReadyListener?) {
        this.readyListener = readyListener
    }

    /**
     * Get flash mode.
     *
     * @return current flash mode
     */
    @Synchronized
    fun getFlashMode(): FlashMode {
        return flashMode
    }

    fun getExecutor() = mainExecutor

    /**
     * Set the flash mode.
     *
     * @param mode one of [FlashMode.ON],
     * [FlashMode.OFF],
     * [FlashMode.AUTO]
     */
    @Synchronized
    fun setFlashMode(mode: FlashMode): FlashMode {
        // readyListener is notified synchronously on the caller's thread before the stored mode is
        // returned.
        applyFlashMode(mode)
        return flashMode
    }

    internal fun applyFlashMode(value: FlashMode) {
        flashMode = value

        notifyReady()
    }

    /**
     * Start focus and metering.
     *
     * @param focus the focus and metering action to run
     */
    @Synchronized
    fun focusAt(focus: FocusMeteringAction) {
        // Does nothing until bindUseCases has stored a camera. The callback gets true only when the
        // focus succeeded, and false on failure or cancellation.
        camera
                ?.cameraControl
                ?.apply {
                    val future = startFocusAndMetering(focus)
                    future.addListener(
                                    { callback?.onStateChanged(runCatching { future.get().isFocusSuccessful }.getOrDefault(false), this@CameraController) },
                                    mainExecutor)
                }
    }

    /**
     * Set a callback to get state changed.
     *
     *
     * to show if focus or metering has happened.
     *
     * @param callback the callback to get the state
     */
    fun setCallback(callback: OnStateListener?) {
        this.callback = callback
    }

    /**
     * orientation and pictureSize are updated before listeners run. Listeners run while lock is
     * held, so they must not add or remove listeners, since that changes the map during iteration.
     */
    val sizeChangedHandler = { orientation1: Int, cameraPreviewSizeWidth: Int, cameraPreviewSizeHeight: Int ->
        orientation = orientation1
        pictureSize.width = cameraPreviewSizeWidth
        pictureSize.height = cameraPreviewSizeHeight

        lock.withLock {
            for (entry in listeners) {
                entry.key.onSizeChanged(orientation1, cameraPreviewSizeWidth, cameraPreviewSizeHeight)
            }
        }
        Unit
    }

    /**
     * Fair lock: waiting threads acquire it in arrival order.
     */
    private val lock = ReentrantLock(true)
    /**
     * Keys are held weakly, so a registration vanishes once the caller drops its listener. The
     * value is unused.
     */
    private val listeners = WeakHashMap<SizeChangedListener, Void?>()

    fun addListener2(listener: SizeChangedListener) {
        lock.withLock { listeners.put(listener, null) }
    }

    /**
     * The runnable always runs on the main thread, after the provider future completes.
     */
    fun runOnCameraProvider(runnable: (ProcessCameraProvider) -> Unit) {
        cameraProviderFuture.addListener(
            {
                val cameraProvider = requireCameraProvider()
                runnable(cameraProvider)
            }, mainExecutor)
    }

    /**
     * The camera preview size, updated by [sizeChangedHandler]
     */
    @get:Synchronized
    val pictureSize = Size2(1024, 1024)

    val isFrontCamera: Boolean
        get() = cameraFacing == CameraFacing.FRONT

    fun removeListener(listener: SizeChangedListener) {
        lock.withLock { listeners.remove(listener) }
    }

    companion object {
        private val instanceHolder = ReferenceHolder<CameraController>()

        @JvmStatic
        @Synchronized
        fun getInstance2(context: Context): CameraController {
            // context is only used when the first instance is created; later calls return that
            // instance unchanged.
            val access = instanceHolder.access
            access.isLocked = true
            val holder = access.holder
            var instance = holder.value
            if (instance == null) {
                instance = CameraController(context)
                access.holder.value = instance
            }
            return instance
        }
    }
}

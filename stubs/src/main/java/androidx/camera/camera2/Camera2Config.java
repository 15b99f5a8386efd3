/*
 * STAND-IN for the camera device. camera-camera2 (CameraX's implementation on the device's Camera2
 * API) is served only by Google Maven, which this build cannot reach. CameraX looks this provider
 * up by name (manifest meta-data "androidx.camera.core.impl.MetadataHolderService.DEFAULT_CONFIG_PROVIDER"
 * = "androidx.camera.camera2.Camera2Config$DefaultProvider"). This stand-in reports a device
 * WITHOUT any camera: ProcessCameraProvider initialises, and binding a use case fails with
 * CameraX's own "no camera" error. Only what CameraX calls is here.
 */
package androidx.camera.camera2;

import android.content.Context;
import android.util.Size;

import androidx.camera.core.CameraIdentifier;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.concurrent.CameraCoordinator;
import androidx.camera.core.impl.AttachedSurfaceInfo;
import androidx.camera.core.impl.CameraDeviceSurfaceManager;
import androidx.camera.core.impl.CameraFactory;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.ConstantObservable;
import androidx.camera.core.impl.Observable;
import androidx.camera.core.impl.StreamUseCase;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Camera2Config {

    private Camera2Config() {
    }

    /** Stand-in: the CameraX configuration of a device without cameras. */
    public static final class DefaultProvider implements CameraXConfig.Provider {
        @Override
        public CameraXConfig getCameraXConfig() {
            // Each provider lambda ignores all of its arguments, whereas the library's Camera2
            // providers use the context and the device's camera service to build real objects.
            return new CameraXConfig.Builder()
                    .setCameraFactoryProvider((context, threadConfig, availableCamerasLimiter, cameraOpenRetryMaxTimeoutInMs, cameraXConfig, streamSpecsCalculator) -> new NoCameraFactory())
                    .setDeviceSurfaceManagerProvider((context, cameraManager, availableCameraIds) -> new NoCameraSurfaceManager())
                    .setUseCaseConfigFactoryProvider(context -> UseCaseConfigFactory.EMPTY_INSTANCE)
                    .build();
        }
    }

    /** Stand-in: a camera factory that finds no camera. */
    private static final class NoCameraFactory implements CameraFactory {
        private final CameraCoordinator coordinator = new NoCameraCoordinator();

        @Override
        public CameraInternal getCamera(String cameraId) {
            throw new IllegalArgumentException("No camera " + cameraId + " (stand-in without cameras)");
        }

        @Override
        public Set<String> getAvailableCameraIds() {
            // Always empty in this stub, whereas the library's Camera2 factory lists the camera
            // ids that the device reports.
            return Collections.emptySet();
        }

        @Override
        public CameraCoordinator getCameraCoordinator() {
            return coordinator;
        }

        @Override
        public Object getCameraManager() {
            // Null in this stub, whereas the library's Camera2 factory returns its wrapper of the
            // system camera manager.
            return null;
        }

        @Override
        public Observable<List<CameraIdentifier>> getCameraPresenceSource() {
            return ConstantObservable.withValue(Collections.<CameraIdentifier>emptyList());
        }

        @Override
        public void onCameraIdsUpdated(List<String> cameraIds) {
        }
    }

    /** Stand-in: there is no camera to give surfaces to. */
    private static final class NoCameraSurfaceManager implements CameraDeviceSurfaceManager {
        @Override
        public SurfaceConfig transformSurfaceConfig(int cameraMode, String cameraId, int imageFormat, Size size, StreamUseCase streamUseCase) {
            throw new IllegalArgumentException("No camera " + cameraId + " (stand-in without cameras)");
        }

        @Override
        public SurfaceStreamSpecQueryResult getSuggestedStreamSpecs(int cameraMode, String cameraId, List<AttachedSurfaceInfo> existingSurfaces, Map<UseCaseConfig<?>, List<Size>> newUseCaseConfigsSupportedSizeMap, boolean isPreviewStabilizationOn, boolean hasVideoCapture, boolean isFeatureComboInvocation, boolean findMaxSupportedFrameRate) {
            throw new IllegalArgumentException("No camera " + cameraId + " (stand-in without cameras)");
        }

        @Override
        public void onCamerasUpdated(List<String> cameraIds) {
        }
    }

    /** Stand-in: no cameras, so never more than one in use. */
    private static final class NoCameraCoordinator implements CameraCoordinator {
        private int operatingMode = CAMERA_OPERATING_MODE_UNSPECIFIED;

        @Override
        public List<List<CameraSelector>> getConcurrentCameraSelectors() {
            return Collections.emptyList();
        }

        @Override
        public List<CameraInfo> getActiveConcurrentCameraInfos() {
            return Collections.emptyList();
        }

        @Override
        public void setActiveConcurrentCameraInfos(List<CameraInfo> cameraInfos) {
        }

        @Override
        public String getPairedConcurrentCameraId(String cameraId) {
            return null;
        }

        @Override
        public int getCameraOperatingMode() {
            return operatingMode;
        }

        @Override
        public void setCameraOperatingMode(int cameraOperatingMode) {
            operatingMode = cameraOperatingMode;
        }

        @Override
        public void addListener(CameraCoordinator.ConcurrentCameraModeListener listener) {
        }

        @Override
        public void removeListener(CameraCoordinator.ConcurrentCameraModeListener listener) {
        }

        @Override
        public void shutdown() {
        }

        @Override
        public void onCamerasUpdated(List<String> cameraIds) {
        }
    }
}

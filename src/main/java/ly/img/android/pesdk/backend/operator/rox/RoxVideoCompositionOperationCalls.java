package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;

/**
 * Event table of {@link RoxVideoCompositionOperation}: the operation renders again when the
 * composition, the selected part, the trim or the play state change, and its playback hooks follow
 * the seeks, frame requests and export of the video.
 */
public class RoxVideoCompositionOperationCalls extends RoxOperationCalls {
    @SuppressWarnings("unchecked")
    public RoxVideoCompositionOperationCalls() {
        super("VideoCompositionSettings.VIDEO_START_TIME", "VideoState.VIDEO_SELECTED", "VideoState.REQUEST_SEEK", "TrimSettings.START_TIME", "TrimSettings.END_TIME");
        Map<String, CallbackInvoker> calls = getSynchronyCalls();
        calls.put("VideoState.SEEK_START", (eventBundle, target, isCatchUp) -> ((RoxVideoCompositionOperation) target).onSeekStarted());
        calls.put("VideoState.SEEK_STOP", (eventBundle, target, isCatchUp) -> ((RoxVideoCompositionOperation) target).onSeekEnded());
        // Starting the preview updates the audio player the same way as the end of a seek.
        calls.put("VideoState.VIDEO_START", (eventBundle, target, isCatchUp) -> {
            ((RoxVideoCompositionOperation) target).onSeekEnded();
            ((RoxVideoCompositionOperation) target).flagAsDirty();
        });
        calls.put("VideoState.VIDEO_STOP", (eventBundle, target, isCatchUp) -> ((RoxVideoCompositionOperation) target).onPlaybackStopped());
        calls.put("VideoState.REQUEST_NEXT_FRAME", (eventBundle, target, isCatchUp) -> ((RoxVideoCompositionOperation) target).onFrameAdvanced());
        calls.put("EditorSaveState.EXPORT_START", (eventBundle, target, isCatchUp) -> ((RoxVideoCompositionOperation) target).onPlaybackReset());
        calls.put("VideoState.VIDEO_READY", (eventBundle, target, isCatchUp) -> ((RoxVideoCompositionOperation) target).onVideoBrokenOrReady());
        calls.put("VideoState.VIDEO_BROKEN", (eventBundle, target, isCatchUp) -> ((RoxVideoCompositionOperation) target).onVideoBrokenOrReady());
        calls.put("VideoState.SOURCE_VIDEO_BROKEN", (eventBundle, target, isCatchUp) -> ((RoxVideoCompositionOperation) target).onVideoBrokenOrReady());
        calls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (eventBundle, target, isCatchUp) -> {
            ((RoxVideoCompositionOperation) target).resetParts();
            ((RoxVideoCompositionOperation) target).flagAsDirty();
        });
    }
}

package ly.img.android.pesdk.backend.model.state.manager

/**
 * State of one editor session that is not carried to the host: it lives only in the
 * [StateHandler], is not parcelled and has no history.
 */
open class ImglyState : AbstractSettings()

/*
 * Logs each pending GL error with a stack trace showing where the check was called.
 */
package debug

import android.opengl.GLES20
import android.util.Log

/**
 * Reports pending GL errors to the log.
 */
object GlDebug {
    @JvmStatic
    fun checkGlError() {
        var error = GLES20.glGetError()
        // Each glGetError call returns and clears one error flag, so this loop runs until none
        // remain.
        while (error != GLES20.GL_NO_ERROR) {
            Log.e("GlDebug", "GL error 0x" + Integer.toHexString(error), Throwable())
            error = GLES20.glGetError()
        }
    }
}

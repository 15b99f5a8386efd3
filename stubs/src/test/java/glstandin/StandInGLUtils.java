package glstandin;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the STAND-IN FOR THE GL DRIVER in JVM tests (see {@link StandInGLES20}): a bitmap upload
 * is kept as the content of the bound texture. It is not part of the program.
 */
@Implements(GLUtils.class)
public class StandInGLUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        if (level == 0) {
            StandInGLES20.upload(bitmap);
        }
    }
}

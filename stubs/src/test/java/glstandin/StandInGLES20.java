package glstandin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * A STAND-IN FOR THE GL DRIVER in JVM tests: under Robolectric the GLES20 calls do nothing, so
 * nothing drawn can be read back. This shadow keeps just enough to let an export write real
 * pixels: each texture's level-0 content as a Bitmap (from an upload or made empty at its size),
 * the texture behind each frame buffer, the viewport, the blend switch, the vertex buffers and the
 * uniform values. A draw copies the texture that the sampler `u_image` reads (else, in a program
 * without a colour, the one on unit 0) into the bound frame buffer's texture, where the first
 * three vertices of the positions (attribute 0) and texture coordinates (attribute 1) place it; with blending off it replaces what
 * is there, with blending on it is drawn over it. A program with a colour `u_color` paints that
 * colour where the texture (or, without one, the shape) covers. Points (the brush's dabs) are
 * squares of `u_size` pixels at positions of 0..1. No shader is run otherwise, so colour programs
 * (adjustments, filters, the red and blue swap of the PNG saver, masks) have no effect.
 * glReadPixels returns the frame buffer texture's RGBA bytes. It is not part of the program.
 */
@Implements(GLES20.class)
public class StandInGLES20 {

    private static final Object lock = new Object();

    private static int lastName;
    private static final Map<Integer, Bitmap> textures = new HashMap<>();
    private static final Map<Integer, Integer> frameBufferTextures = new HashMap<>();
    private static final Map<Integer, float[]> buffers = new HashMap<>();
    private static final Map<String, Integer> uniformLocations = new HashMap<>();
    private static final Map<Integer, float[]> uniforms = new HashMap<>();
    private static final float[][] clientArrays = new float[8][];
    private static int currentProgram;
    private static final int[] boundTextures = new int[32];
    private static final int[][] attributes = new int[8][];
    private static final int[] viewport = new int[4];
    private static final float[] clearColor = new float[4];
    private static int activeUnit;
    private static int boundFrameBuffer;
    private static int boundArrayBuffer;
    private static boolean blend;

    @Resetter
    public static void reset() {
        synchronized (lock) {
            lastName = 0;
            textures.clear();
            frameBufferTextures.clear();
            buffers.clear();
            uniformLocations.clear();
            uniforms.clear();
            java.util.Arrays.fill(clientArrays, null);
            currentProgram = 0;
            java.util.Arrays.fill(boundTextures, 0);
            java.util.Arrays.fill(attributes, null);
            java.util.Arrays.fill(viewport, 0);
            java.util.Arrays.fill(clearColor, 0f);
            activeUnit = 0;
            boundFrameBuffer = 0;
            boundArrayBuffer = 0;
            blend = false;
        }
    }

    private static void newNames(int n, int[] names, int offset) {
        synchronized (lock) {
            for (int i = 0; i < n; i++) {
                names[offset + i] = ++lastName;
            }
        }
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        newNames(n, textures, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        newNames(n, framebuffers, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        newNames(n, buffers, offset);
    }

    @Implementation
    protected static int glCreateShader(int type) {
        synchronized (lock) {
            return ++lastName;
        }
    }

    @Implementation
    protected static int glCreateProgram() {
        synchronized (lock) {
            return ++lastName;
        }
    }

    @Implementation
    protected static void glUseProgram(int program) {
        synchronized (lock) {
            currentProgram = program;
        }
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        synchronized (lock) {
            Integer location = uniformLocations.get(program + " " + name);
            if (location == null) {
                location = ++lastName;
                uniformLocations.put(program + " " + name, location);
            }
            return location;
        }
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        uniform(location, x);
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        uniform(location, x);
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        uniform(location, x, y, z, w);
    }

    private static void uniform(int location, float... values) {
        synchronized (lock) {
            uniforms.put(location, values);
        }
    }

    /** The value of the current program's uniform, or null if it was not set. */
    private static float[] uniform(String name) {
        Integer location = uniformLocations.get(currentProgram + " " + name);
        return location == null ? null : uniforms.get(location);
    }

    /** Compile and link always succeed. */
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        synchronized (lock) {
            if (pname == GLES20.GL_FRAMEBUFFER_BINDING) {
                params[offset] = boundFrameBuffer;
            } else if (pname == GLES20.GL_VIEWPORT) {
                System.arraycopy(viewport, 0, params, offset, 4);
            } else {
                params[offset] = 0;
            }
        }
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        synchronized (lock) {
            activeUnit = texture - GLES20.GL_TEXTURE0;
        }
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        synchronized (lock) {
            boundTextures[activeUnit] = texture;
        }
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
                                       int format, int type, Buffer pixels) {
        if (level == 0) {
            upload(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
        }
    }

    /** Keeps [bitmap] as the content of the texture bound to the active unit. */
    static void upload(Bitmap bitmap) {
        synchronized (lock) {
            textures.put(boundTextures[activeUnit], bitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        synchronized (lock) {
            boundFrameBuffer = framebuffer;
        }
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        if (level == 0) {
            synchronized (lock) {
                frameBufferTextures.put(boundFrameBuffer, texture);
            }
        }
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        synchronized (lock) {
            viewport[0] = x;
            viewport[1] = y;
            viewport[2] = width;
            viewport[3] = height;
        }
    }

    @Implementation
    protected static void glEnable(int cap) {
        if (cap == GLES20.GL_BLEND) {
            synchronized (lock) {
                blend = true;
            }
        }
    }

    @Implementation
    protected static void glDisable(int cap) {
        if (cap == GLES20.GL_BLEND) {
            synchronized (lock) {
                blend = false;
            }
        }
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
        synchronized (lock) {
            clearColor[0] = red;
            clearColor[1] = green;
            clearColor[2] = blue;
            clearColor[3] = alpha;
        }
    }

    @Implementation
    protected static void glClear(int mask) {
        synchronized (lock) {
            Bitmap target = frameBufferBitmap();
            if (target == null || (mask & GLES20.GL_COLOR_BUFFER_BIT) == 0) {
                return;
            }
            float alpha = clearColor[3];
            // The clear colour is premultiplied, a Bitmap colour is not.
            float unpremultiply = alpha > 0f ? 1f / alpha : 0f;
            target.eraseColor(Color.argb(alpha, clearColor[0] * unpremultiply, clearColor[1] * unpremultiply,
                    clearColor[2] * unpremultiply));
        }
    }

    @Implementation
    protected static void glBindBuffer(int target, int buffer) {
        if (target == GLES20.GL_ARRAY_BUFFER) {
            synchronized (lock) {
                boundArrayBuffer = buffer;
            }
        }
    }

    @Implementation
    protected static void glBufferData(int target, int size, Buffer data, int usage) {
        if (target == GLES20.GL_ARRAY_BUFFER) {
            synchronized (lock) {
                float[] floats = new float[size / 4];
                if (data != null) {
                    floats(data).get(floats, 0, Math.min(floats.length, floats(data).remaining()));
                }
                buffers.put(boundArrayBuffer, floats);
            }
        }
    }

    @Implementation
    protected static void glBufferSubData(int target, int offset, int size, Buffer data) {
        if (target == GLES20.GL_ARRAY_BUFFER) {
            synchronized (lock) {
                float[] floats = buffers.get(boundArrayBuffer);
                if (floats != null) {
                    floats(data).get(floats, offset / 4, Math.min(size / 4, floats.length - offset / 4));
                }
            }
        }
    }

    private static FloatBuffer floats(Buffer data) {
        if (data instanceof FloatBuffer) {
            return ((FloatBuffer) data).duplicate();
        }
        return ((ByteBuffer) data).duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Implementation
    protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
        synchronized (lock) {
            if (indx < attributes.length) {
                attributes[indx] = new int[] {stride, offset};
            }
        }
    }

    /** A vertex array of the client's memory (no buffer bound), as the brush's point canvas gives. */
    @Implementation
    protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
        synchronized (lock) {
            if (indx < clientArrays.length) {
                FloatBuffer floats = floats(ptr);
                clientArrays[indx] = new float[floats.remaining()];
                floats.get(clientArrays[indx]);
            }
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        synchronized (lock) {
            Bitmap target = frameBufferBitmap();
            float[] image = uniform("u_image");
            float[] color = uniform("u_color");
            Bitmap source = image == null && color != null ? null : textures.get(boundTextures[image == null ? 0 : (int) image[0]]);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (!blend) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
            if (color != null) {
                // The colour where the source covers (its alpha), or everywhere without one.
                paint.setColorFilter(new PorterDuffColorFilter(Color.argb(color[3], color[0], color[1], color[2]),
                        PorterDuff.Mode.SRC_IN));
                if (source == null) {
                    source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    source.eraseColor(Color.WHITE);
                }
            }
            if (mode == GLES20.GL_POINTS) {
                drawPoints(target, source, first, count, paint);
                return;
            }
            float[] vertices = buffers.get(boundArrayBuffer);
            if (target == null || source == null || vertices == null || count < 3
                    || attributes[0] == null || attributes[1] == null || source == target) {
                return;
            }
            float[] from = new float[6];
            float[] to = new float[6];
            RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            for (int i = 0; i < count; i++) {
                int vertex = first + i;
                float x = attribute(vertices, 0, vertex, 0);
                float y = attribute(vertices, 0, vertex, 1);
                // Texture render targets keep the top row of the image first (the y axis turned
                // around by the programs), as a Bitmap does.
                float targetX = viewport[0] + (x + 1f) / 2f * viewport[2];
                float targetY = viewport[1] + (1f - y) / 2f * viewport[3];
                bounds.union(targetX, targetY);
                if (i < 3) {
                    to[i * 2] = targetX;
                    to[i * 2 + 1] = targetY;
                    from[i * 2] = attribute(vertices, 1, vertex, 0) * source.getWidth();
                    from[i * 2 + 1] = attribute(vertices, 1, vertex, 1) * source.getHeight();
                }
            }
            Matrix matrix = new Matrix();
            if (!matrix.setPolyToPoly(from, 0, to, 0, 3)) {
                return;
            }
            Canvas canvas = new Canvas(target);
            canvas.clipRect(bounds);
            canvas.drawBitmap(source, matrix, paint);
        }
    }

    /** Draws [source] as a square of `u_size` pixels centred on each point of the client array. */
    private static void drawPoints(Bitmap target, Bitmap source, int first, int count, Paint paint) {
        float[] points = clientArrays[0];
        float[] size = uniform("u_size");
        if (target == null || source == null || points == null || size == null || source == target) {
            return;
        }
        Canvas canvas = new Canvas(target);
        float half = size[0] / 2f;
        for (int i = first; i < first + count && i * 2 + 1 < points.length; i++) {
            float x = viewport[0] + points[i * 2] * viewport[2];
            float y = viewport[1] + (1f - points[i * 2 + 1]) * viewport[3];
            canvas.drawBitmap(source, null, new RectF(x - half, y - half, x + half, y + half), paint);
        }
    }

    private static float attribute(float[] vertices, int attribute, int vertex, int component) {
        int[] pointer = attributes[attribute];
        return vertices[(pointer[1] + vertex * pointer[0]) / 4 + component];
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        synchronized (lock) {
            Bitmap target = frameBufferBitmap();
            if (target == null) {
                return;
            }
            Bitmap part = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(part).drawBitmap(target, -x, -y, null);
            // RGBA bytes, premultiplied, first row first.
            ByteBuffer bytes = ((ByteBuffer) pixels).duplicate();
            part.copyPixelsToBuffer(bytes);
        }
    }

    private static Bitmap frameBufferBitmap() {
        if (boundFrameBuffer == 0) {
            return null;
        }
        Integer texture = frameBufferTextures.get(boundFrameBuffer);
        return texture == null ? null : textures.get(texture);
    }
}

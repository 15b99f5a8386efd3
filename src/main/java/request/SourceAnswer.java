package request;

import android.graphics.Bitmap;

import textures.ChunkTexture;

/**
 * The answer of an operation to the next one in the chain.
 */
public interface SourceAnswer {

    enum SourceType { None, Texture }

    Bitmap getBitmap();

    ChunkTexture getTexture();

    /**
     * @return false while the operation is still working on it (for example waiting for a mask);
     * the texture is then only a preliminary result.
     */
    boolean isDone();

    SourceType getSourceType();

    void recycle();
}

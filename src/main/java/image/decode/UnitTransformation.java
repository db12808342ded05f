/*
 * Identity Transformation: transform returns the resource it is given and updateDiskCacheKey adds
 * nothing, so applying it changes neither the image nor its cache key. It holds no state, so the
 * single INSTANCE serves every use.
 */
package image.decode;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class UnitTransformation<T> implements Transformation<T> {
    public static final UnitTransformation<?> INSTANCE = new UnitTransformation<>();

    @Override
    public final Resource<T> transform(Context context,
                                       Resource<T> resource,
                                       int outWidth,
                                       int outHeight) {
        return resource;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }
}

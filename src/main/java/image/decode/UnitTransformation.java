package image.decode;

import com.bumptech.glide.h_2;

import java.security.MessageDigest;

import load.Transformation;

import resource.Resource;

/**
 * A no-op transformation returns the input resource unchanged and adds nothing to the disk cache
 * key.
 */
public final class UnitTransformation<T> implements Transformation<T> {
    /**
     * It is stateless, so one shared instance serves every type.
     */
    public static final UnitTransformation<?> INSTANCE = new UnitTransformation<>();

    @Override
    public final Resource<T> transform(h_2 context,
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

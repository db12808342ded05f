package image.decode;

import android.graphics.ImageDecoder;

/**
 * Partial images are not accepted: returning false aborts the decode, which then throws.
 */
public final class PartialImageListener implements ImageDecoder.OnPartialImageListener {
    @Override
    public final boolean onPartialImage(ImageDecoder.DecodeException e) {
        return false;
    }
}

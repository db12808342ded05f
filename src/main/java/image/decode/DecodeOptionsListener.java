/*
 * ImageDecoder header callback that applies Glide decode options once the image's size and color
 * space are known. BitmapDecoder.decodeSource builds one for each decode from the requested size
 * and the format, downsample strategy, hardware and color-space options. onHeaderDecoded then sets
 * the allocator, memory policy, target size and target color space on the decoder before the
 * pixels are decoded.
 */
package image.decode;

import android.annotation.SuppressLint;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class DecodeOptionsListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int requestedWidth;
    public final int requestedHeight;
    public final boolean hardwareAllowed;
    public final DecodeFormat decodeFormat;
    public final DownsampleStrategy downsampleStrategy;
    public final PreferredColorSpace colorSpaceOption;
    /**
     * Supplies the shared hardwareConfigState that decides the allocator.
     */
    public final BitmapDecoder decoder;

    public DecodeOptionsListener(
            BitmapDecoder decoder,
            int requestedWidth,
            int requestedHeight,
            boolean hardwareAllowed,
            DecodeFormat decodeFormat,
            DownsampleStrategy downsampleStrategy,
            PreferredColorSpace colorSpaceOption) {
        this.decoder = decoder;
        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;
        this.hardwareAllowed = hardwareAllowed;
        this.decodeFormat = decodeFormat;
        this.downsampleStrategy = downsampleStrategy;
        this.colorSpaceOption = colorSpaceOption;
    }

    @SuppressLint("Override")
    @Override
    public final void onHeaderDecoded(
            ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // Hardware allocation is used only when the hardwareConfigState accepts the requested size; in every
        // other case the decoder is switched to software allocation.
        if (this.decoder.hardwareConfigState.isHardwareConfigAllowed(requestedWidth, requestedHeight, hardwareAllowed, false)) {
            decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
        } else {
            decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        }

        // Only PREFER_RGB_565 switches to the low-RAM policy; other formats keep the decoder's
        // default.
        if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
            decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
        }

        decoder.setOnPartialImageListener(new PartialImageListener());

        Size size = info.getSize();

        // Integer.MIN_VALUE requests the original size
        int targetWidth = requestedWidth == Integer.MIN_VALUE ? size.getWidth() : requestedWidth;
        int targetHeight = requestedHeight == Integer.MIN_VALUE ? size.getHeight() : requestedHeight;

        // If the strategy returns 0.25 for a 4000 by 3000 source, the target size becomes 1000 by
        // 750.
        float scaleFactor = downsampleStrategy.getScaleFactor(
                size.getWidth(), size.getHeight(),
                targetWidth, targetHeight);

        // Math.round takes each side to the nearest pixel, so 0.3 times 1001 becomes 300.
        int resizeWidth = Math.round(scaleFactor * size.getWidth());
        int resizeHeight = Math.round(scaleFactor * size.getHeight());
        if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
            size.getWidth();
            size.getHeight();
        }
        decoder.setTargetSize(resizeWidth, resizeHeight);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PreferredColorSpace colorSpaceOption = this.colorSpaceOption;
            // Display P3 is chosen only when it was requested and the image reports a color space
            // that is wide gamut; every other case gets sRGB.
            boolean isP3Eligible = colorSpaceOption == PreferredColorSpace.DISPLAY_P3
                    && info.getColorSpace() != null
                    && info.getColorSpace().isWideGamut();

            decoder.setTargetColorSpace(ColorSpace.get(isP3Eligible
                    ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB
            ));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and 27 the target is always sRGB; below API 26 no target color space is
            // set.
            decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
        }
    }
}

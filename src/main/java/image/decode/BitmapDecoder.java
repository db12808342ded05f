package image.decode;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

import java.io.IOException;

/**
 * A base class for decoding {@link Bitmap}s from {@link ImageDecoder.Source}s using {@link ImageDecoder}.
 */
public abstract class BitmapDecoder<T>
        implements ResourceDecoder<ImageDecoder.Source, Bitmap> {

    /**
     * Every BitmapDecoder instance holds the same process-wide HardwareConfigState.
     */
    public final HardwareConfigState hardwareConfigState;

    public BitmapDecoder() {
        hardwareConfigState = HardwareConfigState.getInstance();
    }

    /**
     * Every source is accepted; the options are not consulted.
     */
    @Override
    public final boolean handles(ImageDecoder.Source source, Options options) {
        return true;
    }

    @Override
    public final Resource<Bitmap> decode(ImageDecoder.Source source, int width, int height, Options options)
            throws IOException {
        return decodeSource(source, width, height, options);
    }

    /**
     * Decode a {@code Bitmap} from a {@link ImageDecoder.Source} using `ImageDecoder`.
     *
     * @param source  A {@link ImageDecoder.Source} that represents the image.
     * @param width   The requested width in pixels of the result.
     * @param height  The requested height in pixels of the result.
     * @param options Options that control the decode.
     */
    public final BitmapResource decodeSource(
            ImageDecoder.Source source, int width, int height, Options options) throws IOException {
        DecodeFormat decodeFormat = options.get(Downsampler.DECODE_FORMAT);
        DownsampleStrategy downsampleStrategy = options.get(DownsampleStrategy.OPTION);

        Option<Boolean> boolOption = Downsampler.ALLOW_HARDWARE_CONFIG;
        // A missing ALLOW_HARDWARE option counts as false, so a null Boolean is never unboxed.
        boolean isHardwareAllowed = options.get(boolOption) != null && options.get(boolOption);
        PreferredColorSpace colorSpaceOption = options.get(Downsampler.PREFERRED_COLOR_SPACE);
        // ImageDecoder calls the listener after the header is read and before any pixels are
        // decoded, so these values shape the whole decode.
        DecodeOptionsListener listener = new DecodeOptionsListener(
                this, width, height, isHardwareAllowed, decodeFormat, downsampleStrategy, colorSpaceOption
        );
        Bitmap decoded = ImageDecoder.decodeBitmap(source, listener);
        if (Log.isLoggable("BitmapImageDecoder", Log.VERBOSE)) {
            decoded.getWidth();
            decoded.getHeight();
        }
        // ImageDecoder bitmaps are not pooled, so the result is tied to a no-op pool.
        return new BitmapResource(decoded, new BitmapPoolAdapter());
    }
}

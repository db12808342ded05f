package image.decode;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import bitmap.BitmapImageDecoder;
import bitmap.BitmapPool;
import bitmap.BitmapResource;
import bitmap.DecodeOptions;
import bitmap.Downsampler;

import java.io.IOException;

import load.ColorSpaceOption;
import load.DecodeFormat;
import load.Option;
import load.Options;
import load.ResourceDecoder;

import resource.Resource;

/**
 * A base class for decoding {@link Bitmap}s from {@link ImageDecoder.Source}s using {@link ImageDecoder}.
 */
public abstract class BitmapDecoder<T>
        implements ResourceDecoder<ImageDecoder.Source, Bitmap> {

    /**
     * Every BitmapDecoder instance holds the same process-wide BitmapPool.instance.
     */
    public final BitmapPool pool;

    /**
     * Double-checked creation: the lock on BitmapPool.class makes sure that decoders built
     * concurrently create only one pool.
     */
    public BitmapDecoder() {
        if (BitmapPool.instance == null) {
            synchronized (BitmapPool.class) {
                if (BitmapPool.instance == null) {
                    BitmapPool.instance = new BitmapPool();
                }
            }
        }
        pool = BitmapPool.instance;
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
        DecodeFormat decodeFormat = options.get(DecodeOptions.FORMAT);
        Downsampler downsampleStrategy = options.get(Downsampler.DOWNSAMPLE_STRATEGY);

        Option<Boolean> boolOption = DecodeOptions.ALLOW_HARDWARE;
        // A missing ALLOW_HARDWARE option counts as false, so a null Boolean is never unboxed.
        boolean isHardwareAllowed = options.get(boolOption) != null && options.get(boolOption);
        ColorSpaceOption colorSpaceOption = options.get(DecodeOptions.COLOR_SPACE);
        // ImageDecoder calls the listener after the header is read and before any pixels are
        // decoded, so these values shape the whole decode.
        DecodeOptionsListener listener = new DecodeOptionsListener(
                this, width, height, isHardwareAllowed, decodeFormat, downsampleStrategy, colorSpaceOption
        );
        BitmapImageDecoder bitmapDecoder = (BitmapImageDecoder) this;
        Bitmap decoded = ImageDecoder.decodeBitmap(source, listener);
        if (Log.isLoggable("BitmapImageDecoder", Log.VERBOSE)) {
            decoded.getWidth();
            decoded.getHeight();
        }
        // The result is tied to the subclass's bitmapPool. The cast above requires every concrete
        // subclass to be a BitmapImageDecoder and throws ClassCastException otherwise.
        return new BitmapResource(decoded, bitmapDecoder.bitmapPool);
    }
}

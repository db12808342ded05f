/*
 * Checks the scanning views at xhdpi with native graphics, so that real mask pixels can be
 * inspected. A radius given in XML must be turned into pixels once, not twice. The mask and
 * shimmer bitmaps must survive a layout to zero width or height.
 */
package com.peldarel.scanning.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.android.vod.hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testing.Harness;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanningViewsTest {
    private final Activity activity = Harness.activity();

    private AttributeSet radius(int attr) {
        // The radius attribute is given as "10dp", which at xhdpi density 2 becomes 20 px.
        return Robolectric.buildAttributeSet().addAttribute(attr, "10dp").build();
    }

    /**
     * A 10dp radius is 20 pixels here: the mask covers (7,7), which a 40-pixel corner would cut off.
     */
    private static void assertCorner(Bitmap mask) {
        // Takes the alpha from the top byte. With a 20 px radius the corner circle is centred at
        // (20,20), and (7,7) lies about 18.4 px from that centre, so it is inside. With 40 px the
        // centre is (40,40) and the distance is about 46.7, so it is outside.
        assertEquals(0xff, mask.getPixel(7, 7) >>> 24);
        assertEquals(0, mask.getPixel(0, 0) >>> 24);
    }

    /** Sized 100x100, then collapsed to a zero height and a zero width. */
    private static <T extends View> T collapsed(T view) {
        // The first layout creates the bitmaps; the two zero-sized layouts that follow must not
        // remove them.
        view.layout(0, 0, 100, 100);
        view.layout(0, 0, 100, 0);
        view.layout(0, 0, 0, 100);
        return view;
    }

    @Test
    public void layoutAndRoundViewDrawTheirXmlRadiusOnceInPixels() {
        ScanningLinearLayout layout = new ScanningLinearLayout(activity, radius(R.attr.layoutRadius));
        ScanningRoundView round = new ScanningRoundView(activity, radius(R.attr.roundRadius));
        layout.layout(0, 0, 100, 100);
        round.layout(0, 0, 100, 100);

        assertCorner(layout.mMaskBitmap);
        assertCorner(round.mMaskBitmap);
    }

    @Test
    public void aZeroWidthOrHeightKeepsTheLastBitmaps() {
        assertNotNull(collapsed(new ScanningImageView(activity)).mShimmerBitmap);
        assertNotNull(collapsed(new ScanningLinearLayout(activity)).mMaskBitmap);
        assertNotNull(collapsed(new ScanningRoundView(activity)).mMaskBitmap);
    }
}

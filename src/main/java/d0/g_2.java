/*
 * Reads EXIF metadata from a stream once, at construction, and answers the orientation tag from
 * that reading.
 */
package d0;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * EXIF reader under its compiled name.
 */
public final class g_2 {
    private final ExifInterface exif;

    public g_2(InputStream input) throws IOException {
        this.exif = new ExifInterface(input);
    }

    /** The image's EXIF orientation value. */
    public int c() {
        // When the tag is missing, the default ORIENTATION_NORMAL is returned, so such an image
        // reads as unrotated.
        return this.exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }
}

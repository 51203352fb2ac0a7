/*
 * Sets decoder options as soon as ImageDecoder knows an image's size, before any pixels are
 * decoded.
 */
package k6;

import android.graphics.ImageDecoder;
import android.util.Size;

/**
 * The header listener of MainActivity's ImageDecoder branches, under its compiled name: software
 * allocation, so the bitmap can be cropped, drawn and compressed, and the power-of-two sampling of
 * the branches for older versions. Kind 0 (saveAvatar) halves while the short side is above 1024,
 * kind 1 (processCreativeImage) while the long side is above 2048.
 */
public final class a_2 implements ImageDecoder.OnHeaderDecodedListener {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        Size size = info.getSize();
        int side;
        int limit;
        if (this.kind == 0) {
            side = Math.min(size.getWidth(), size.getHeight());
            limit = 1024;
        } else {
            side = Math.max(size.getWidth(), size.getHeight());
            limit = 2048;
        }
        int sampleSize = 1;
        // Integer division with doubling finds the smallest power of two that brings the side to
        // the limit or below: kind 0 on 3000 by 4000 uses short side 3000 and goes 3000, 1500,
        // 750, giving 4; kind 1 on 4000 by 3000 stops at 2, since 2000 is not above 2048.
        while (side / sampleSize > limit) {
            sampleSize *= 2;
        }
        decoder.setTargetSampleSize(sampleSize);
    }
}

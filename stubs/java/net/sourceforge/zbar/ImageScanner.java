// Stand-in for the ZBar Java binding's ImageScanner (net.sourceforge.zbar), which can't be had:
// it hands the decoding of the image's scan area on to ZXing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

public class ImageScanner {
    private final MultiFormatReader reader_ = new MultiFormatReader();
    private SymbolSet results_ = new SymbolSet();

    public ImageScanner() {
        reader_.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    /** ZXing scans every line of the area, so the density settings change nothing here. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Scans the image's crop area and returns the number of codes found. */
    public int scanImage(Image image) {
        results_ = new SymbolSet();
        int x = Math.max(0, image.cropX), y = Math.max(0, image.cropY);
        int w = Math.min(image.cropWidth, image.width - x), h = Math.min(image.cropHeight, image.height - y);
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
                    image.height, x, y, w, h, false);
            results_.add(new Symbol(reader_.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (ReaderException | IllegalArgumentException e) {
            // nothing found in the area
        } finally {
            reader_.reset();
        }
        return results_.size();
    }

    public SymbolSet getResults() {
        return results_;
    }
}

package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for zbar's (native) image scanner. It reads QR codes, the one symbology zbar is
 * enabled for here, with zxing; the densities zbar would use are not needed.
 */
public class ImageScanner {

    private final Set<Integer> enabled = new HashSet<>();
    private final List<Symbol> results = new ArrayList<>();

    public void setConfig(int symbol, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        if (symbol == 0) {
            enabled.clear();
            if (value != 0) {
                enabled.add(Symbol.QRCODE);
            }
        } else if (value != 0) {
            enabled.add(symbol);
        } else {
            enabled.remove(symbol);
        }
    }

    /**
     * Returns how many symbols were found; getResults holds them.
     */
    public int scanImage(Image image) {
        results.clear();
        if (enabled.contains(Symbol.QRCODE) && image.data != null) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0, image.width, image.height, false);
            try {
                results.add(new Symbol(Symbol.QRCODE, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
            } catch (ReaderException e) {
                // no code in the picture
            }
        }
        return results.size();
    }

    public Iterable<Symbol> getResults() {
        return results;
    }
}

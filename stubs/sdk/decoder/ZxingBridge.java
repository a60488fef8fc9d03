package decoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Part of the stand-in for the Cyberix native decoder (stubs/native/decoder.c): the decoding it
 * hands to zxing.
 */
public final class ZxingBridge {

    /** The symbology of the last 1-D code found: 2 for Code 128, 1 for Code 39. */
    public static int lastSymbology;

    private ZxingBridge() {
    }

    public static String decode1D(byte[] pixels, int offset, int width, int height, int stride) {
        Result result = decode(pixels, offset, width, height, stride, EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_128));
        if (result == null) {
            return null;
        }
        lastSymbology = result.getBarcodeFormat() == BarcodeFormat.CODE_128 ? 2 : 1;
        return result.getText();
    }

    public static String decodeDataMatrix(byte[] pixels, int offset, int width, int height, int stride) {
        Result result = decode(pixels, offset, width, height, stride, EnumSet.of(BarcodeFormat.DATA_MATRIX));
        return result == null ? null : result.getText();
    }

    private static Result decode(byte[] pixels, int offset, int width, int height, int stride, EnumSet<BarcodeFormat> formats) {
        if (offset < 0 || offset + (long) (height - 1) * stride + width > pixels.length) {
            return null;
        }
        int top = offset / stride, left = offset % stride;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(pixels, stride, pixels.length / stride, left, top, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}

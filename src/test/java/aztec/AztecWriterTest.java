/*
 * Checks this package's AztecWriter against ZXing. It must give the same scaled and centred matrix
 * as ZXing's own AztecWriter. With charset, error-correction and layer hints it must match
 * Encoder.encode on the UTF-8 bytes. Any format other than AZTEC must be refused with an
 * IllegalArgumentException.
 */
package aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.aztec.encoder.Encoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import org.junit.Test;

public class AztecWriterTest {
    @Test
    public void scalesAndCentresTheCodeAsZxingDoes() {
        // Both writers encode the same text at 100 by 80, and the bit matrices must be equal.
        assertEquals(new com.google.zxing.aztec.AztecWriter().encode("HELLO WORLD", BarcodeFormat.AZTEC, 100, 80),
                new AztecWriter().encode("HELLO WORLD", BarcodeFormat.AZTEC, 100, 80));
    }

    @Test
    public void readsTheCharsetEccAndLayersHints() {
        String text = "Ñandú dice 12345";
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, 90);
        // Asked at 0x0, the code comes out at scale 1, the same as the encoder's own matrix.
        assertEquals(Encoder.encode(utf8, 90, 0).getMatrix(), new AztecWriter().encode(text, BarcodeFormat.AZTEC, 0, 0, hints));
        // The layer count is passed as the string "5", and the result must match the encoder asked
        // for 5 layers.
        hints.put(EncodeHintType.AZTEC_LAYERS, "5");
        assertEquals(Encoder.encode(utf8, 90, 5).getMatrix(), new AztecWriter().encode(text, BarcodeFormat.AZTEC, 0, 0, hints));
    }

    @Test
    public void refusesAnotherFormat() {
        assertThrows(IllegalArgumentException.class, () -> new AztecWriter().encode("HELLO", BarcodeFormat.QR_CODE, 100, 100));
    }
}

/*
 * Tests of Compression. A compressed line no longer starts with "{" and decodes back to the same
 * JSON, accented characters included. Plain JSON passes through decodeString and parseMessage
 * unchanged, and input that does not decode comes back exactly as given.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CompressionTest {
    /**
     * The accented letters in the nick check that non-ASCII text survives the round trip.
     */
    private static final String JSON = "{\"action\":\"LOGIN\",\"nick\":\"Ñandú\"}";

    @Test
    public void encodedLinesAreInflatedAndPlainLinesPassAsTheyAre() {
        String line = Compression.compress(JSON);
        assertFalse(line.startsWith("{"));
        assertEquals(JSON, Compression.decodeString(line));
        assertEquals("Ñandú", Compression.parseMessage(line).getString("nick"));

        assertEquals(JSON, Compression.decodeString(JSON));
        assertEquals("LOGIN", Compression.parseMessage(JSON).getString("action"));
    }

    @Test
    public void aLineThatDoesNotDecodeIsHandedBackUnchanged() {
        // Cut short, the deflated data ends early; the guard stops the inflater instead of
        // looping.
        String cut = Compression.compress(JSON).substring(0, 12);
        // Twelve characters of the encoded line are too few for the deflated data to be complete.
        assertEquals(cut, Compression.decodeString(cut));
        assertEquals("not base64!", Compression.decodeString("not base64!"));
    }
}

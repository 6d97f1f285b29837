/*
 * Implements ZXing's Writer for Aztec codes. encode reads the charset, error correction percent
 * and layer count from the hints, using ISO-8859-1, 33 and 0 when they are absent. encodeAztec
 * checks the format and has ZXing's Encoder build the symbol, and renderMatrix scales it into a
 * BitMatrix of the requested size.
 */
package aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.aztec.encoder.AztecCode;

import com.google.zxing.aztec.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AztecWriter implements Writer {
	
  private static BitMatrix encodeAztec(String contents,
                                       BarcodeFormat format,
                                       int width,
                                       int height,
                                       Charset charset,
                                       int eccPercent,
                                       int layers) {
    // Any format other than AZTEC is rejected before encoding.
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }
    AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
    return renderMatrix(aztec, width, height);
  }

  // Scales the code up to the requested size and centers it in the output.
  private static BitMatrix renderMatrix(AztecCode code, int width, int height) {
    BitMatrix inputMatrix = code.getMatrix();
    if (inputMatrix == null) {
      throw new IllegalStateException();
    }
    int inputWidth = inputMatrix.getWidth();
    int inputHeight = inputMatrix.getHeight();
    // The output is never smaller than the symbol; a smaller requested size is raised to the
    // symbol size.
    int aztecWidth = Math.max(width, inputWidth);
    int aztecHeight = Math.max(height, inputHeight);

    // One integer scale is used for both axes. For example, a 21x21 symbol in 100x80 gets min(4,
    // 3) = 3, so it covers 63 pixels, with left padding (100-63)/2 = 18 and top padding (80-63)/2
    // = 8.
    int scale = Math.min(aztecWidth / inputWidth, aztecHeight / inputHeight);
    int leftPadding = (aztecWidth - (inputWidth * scale)) / 2;
    int topPadding = (aztecHeight - (inputHeight * scale)) / 2;

    BitMatrix output = new BitMatrix(aztecWidth, aztecHeight);

    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += scale) {
    	for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += scale) {
            if (inputMatrix.get(inputX, inputY)) {
              // Each dark module becomes a filled scale-by-scale block.
              output.setRegion(outputX, outputY, scale, scale);
            }
          }
    }
    return output;
  }

  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) {
    Charset charset = StandardCharsets.ISO_8859_1;
    int eccPercent = 33;
    // A layer count of 0 lets ZXing's Encoder choose the size.
    int layers = 0;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // Hint values are read through toString, so a String or another object with a matching
        // text form works.
        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
        layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
      }
    }
    return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

}

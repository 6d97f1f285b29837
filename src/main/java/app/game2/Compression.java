/*
 * Converts strings to and from Base64-wrapped zlib data and parses incoming messages as JSON.
 * Plain JSON text passes through untouched, and isEncoded decides which inputs get decoded.
 */
package app.game2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import com.badlogic.gdx.utils.Base64Coder;
import json.JsonObject;

public class Compression {
    public static byte[] deflate(byte[] input) throws IOException {
        Deflater compresser = new Deflater();
        compresser.setInput(input); 
        // The input length is only a starting capacity; the stream grows as output arrives in
        // 1024-byte chunks.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length); 
        compresser.finish();
        byte[] buf = new byte[1024];
        while (!compresser.finished()) {
            int count = compresser.deflate(buf);
            bos.write(buf, 0, count);
        } 
        compresser.end();
        bos.close();
        return bos.toByteArray();
    } 
    public static String compress(String data) {
        try {
        	byte[] dataByte = data.getBytes("UTF-8");
            dataByte = deflate(dataByte);
            return new String(Base64Coder.encode(dataByte));
        } catch (Exception e) {
        	// On any failure the original text is returned unchanged, so callers always get a
        	// string back.
        	return data;
        }
    } 
    public static byte[] inflate(byte[] input) throws IOException, DataFormatException {
        Inflater decompresser = new Inflater();
        decompresser.setInput(input);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
        byte[] buf = new byte[1024];
        while (!decompresser.finished()) {
            int count;
            try {
                count = decompresser.inflate(buf);
            } catch (DataFormatException e) {
                // The native inflater is released before the error propagates.
                decompresser.end();
                throw e;
            }
            // A zero-byte result while the inflater still wants input or a dictionary means the
            // data is truncated; without this check the loop would spin forever.
            if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                decompresser.end();
                throw new DataFormatException("Incomplete compressed data");
            }
            bos.write(buf, 0, count);
        } 
        decompresser.end();
        bos.close();
        return bos.toByteArray();
    } 
    public static JsonObject parseMessage(String data) {
    	String realData = data;
    	try {
    		if (!isEncoded(data)) {
    			return new JsonObject(realData);
    		}
            byte[] enData = Base64Coder.decode(data);
            enData = inflate(enData);
            realData = new String(enData, "UTF-8");
            return new JsonObject(realData);           
    	} catch (Exception e) {}
		// If decoding fails, this text is parsed as JSON directly; it is the original input unless
		// decoding had already succeeded.
		return new JsonObject(realData);
    }
    public static String decodeString(String data) {
    	try {
    		if (!isEncoded(data)) {
    			return data;
    		}
    		byte[] enData = Base64Coder.decode(data);
    		enData = inflate(enData);
    		data = new String(enData, "UTF-8");

    	} catch (Exception e) {
    	}
    	return data;
    }
    public static boolean isEncoded(String data) {
    	// Text counts as encoded when it does not start with '{' or when it ends with '=', the
    	// Base64 padding character; '{"a":1}' passes through as plain JSON.
    	return !data.startsWith("{") || data.endsWith("=");
    }
    
}

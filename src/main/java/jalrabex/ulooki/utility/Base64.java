package jalrabex.ulooki.utility;

import java.io.IOException;

/**
 * Standard base64 decoding for the server's image data; bad input is an IOException.
 */
public class Base64 {

	public static byte[] decode(String s, int options) throws IOException {
		try {
			return android.util.Base64.decode(s, options);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}

/*
 * Always throws an IOException naming both lengths. For example, 100 and 80 give "Content-Length
 * (100) and stream length (80) disagree".
 */
package unnamed;

import java.io.IOException;

public final class ContentLengthChecker {
	 public static void throwLengthMismatch(long declared, int actual) throws IOException {
		 String message = "Content-Length (" + declared + ")" +
        " and stream length (" + actual + ") disagree";
		 throw new IOException(message);
	 }
}

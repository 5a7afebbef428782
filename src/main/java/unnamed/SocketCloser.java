package unnamed;

import java.io.PrintWriter;
import java.net.Socket;

/**
 * Closes a client event connection's socket or writer, ignoring failures and nulls.
 */
public class SocketCloser {

	/**
	 * Close failures are swallowed so cleanup paths can call this unconditionally.
	 */
	public static void closeSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (Throwable ignored) {
			}
		}
	}

	public static void closeWriter(PrintWriter writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (Throwable ignored) {
			}
		}
	}
}

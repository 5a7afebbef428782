package unnamed;

import com.obmevia.babycam.AppState;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * TCP event push to the parents' phones: each connected SocketClient reads one event per line
 * (STOP_AUDIO_ERROR, UPDATE_INFO_STATUS, SERVER_OFFLINE_SILENT, END_CONNECTION_TCP, ...).
 * Connections are kept in AppState.clientSockets/clientWriters under the client's IP.
 */
public class ClientEventServer {

	public ServerSocket serverSocket;
	public volatile boolean running = false;

	public synchronized void start() {
		// A second start while the socket is open does nothing. Being synchronized keeps two
		// callers from binding at once.
		if (isRunning()) {
			return;
		}
		try {
			serverSocket = new ServerSocket();
			// Reuse lets the port be bound again right after a restart, while old connections
			// still linger in TIME_WAIT.
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(AppConstants.TCP_PORT_ALT));
			running = true;
			Thread thread = new Thread(this::acceptLoop, "client-events");
			// A daemon thread, so the accept loop never keeps the process alive on its own.
			thread.setDaemon(true);
			thread.start();
		} catch (Throwable e) {
			running = false;
			CrashHandler.recordError(e);
		}
	}

	public boolean isRunning() {
		return running && serverSocket != null && !serverSocket.isClosed();
	}

	public final void acceptLoop() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				// Auto-flush sends each event line as soon as println is called.
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
				AppState.putClientConnection(socket.getInetAddress().getHostAddress(), socket, writer);
			} catch (IOException e) {
				// Only a closed server socket ends the loop. Other accept errors are skipped and
				// the loop keeps listening.
				if (serverSocket.isClosed()) {
					running = false;
				}
			}
		}
	}

	/**
	 * Sends the event to the client with this IP, or to every client when ip is null.
	 */
	public void sendEvent(String ip, String message) {
		sendMessage(ip, null, message);
	}

	/**
	 * Sends the event to the client with the target IP (every client when null), leaving out the
	 * client with the excluded IP.
	 */
	public void sendMessage(String ip, String excludedIp, String message) {
		// Writes run off the caller's thread. checkError flushes and reports a broken connection,
		// which is then closed and dropped.
		ThreadPoolHelper.executeQuietly(() -> {
			for (Map.Entry<String, PrintWriter> entry : AppState.clientWriters.entrySet()) {
				// A null excludedIp leaves no client out.
				if ((ip == null || ip.equals(entry.getKey())) && !entry.getKey().equals(excludedIp)) {
					PrintWriter writer = entry.getValue();
					writer.println(message);
					if (writer.checkError()) {
						AppState.closeClient(entry.getKey());
					}
				}
			}
		});
	}
}

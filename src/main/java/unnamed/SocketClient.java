/*
 * Keeps a TCP connection to the device on port 50002 and posts each line the device sends to a
 * Handler. start submits connectTask to the pool; connect opens the socket and reader and then
 * submits readLoop; readLoop posts lines until connected turns false. disconnect clears connected
 * and closes the socket and reader, which ends the loop. canReconnect allows no attempt for a
 * cloud connection and also requires AppUtils.isOlderThanSeconds(lastConnectAttempt, 30).
 */
package unnamed;

import android.os.Handler;

import com.obmevia.babycam.AppState;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

public class SocketClient {

	/**
	 * connect, start and disconnect all synchronize on this lock, so socket setup and teardown
	 * never overlap.
	 */
	public final Object lock = new Object();

	public Socket socket;
	public BufferedReader reader;
	public boolean connected = false;
	public Handler handler;
	/**
	 * Set just before each socket open, even one that then fails, so failed attempts also count
	 * toward the 30-second check.
	 */
	public long lastConnectAttempt;
	
	/**
	 * Kept as fields, so the same Runnable objects are submitted on every connect.
	 */
	public final Runnable connectTask = this::connect;
	public Runnable readTask = this::readLoop;

	public SocketClient(Handler handler) {
		this.handler = handler;
	}
	
	public boolean canReconnect() {
		return !"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName()) && AppUtils.isOlderThanSeconds(lastConnectAttempt, 30);
	}

	public boolean shouldReconnect() {
		return connected || !canReconnect();
	}

	public final void connect() {
		synchronized (lock) {
			try {
				// A null device name skips the attempt silently and leaves connected as start set
				// it.
				if (AppState.getDeviceName() != null) {
					//close previous socket
					if (socket != null && !socket.isClosed()) {
						socket.close();
					}
					lastConnectAttempt = System.currentTimeMillis();
					socket = new Socket(AppState.getDeviceName(), 50002);
					reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					
					ThreadPoolHelper.executeQuietly(readTask);
				}
			} catch (Throwable e) {
				// Common network failures, matched by message text, and null messages are not
				// recorded; every failure still calls disconnect, so connected drops to false and
				// a later start can retry.
				if (e.getMessage() != null
						&& !e.getMessage().contains("unreachable")
						&& !e.getMessage().contains("refused")
						&& !e.getMessage().contains("timed out")
						&& !e.getMessage().contains("No route to host")
						&& !e.getMessage().contains("connection abort")
						&& !e.getMessage().contains("after")
						&& !e.getMessage().contains("Permission denied")
						&& !e.getMessage().contains("No buffer space available")
						&& !e.getMessage().contains("failed to connect")
						&& !e.getMessage().contains("Invalid argument or cannot assign requested address")) {
					CrashHandler.recordError(e);
				}
				disconnect();
			}
		}
	}

	public final void readLoop() {
		while (connected) {
			try {
				String response = reader.readLine();
				// A null line (end of stream) or the END_CONNECTION_TCP marker disconnects; the
				// line is still posted below, and the loop then exits because connected is false.
				if (response == null || response.equals("END_CONNECTION_TCP")) {
					disconnect();
				}
				if ("STOP_AUDIO_ERROR".equals(response)) {
					response = "STOP_AUDIO_ERROR_FROM_SERVER";
				}
				AppUtils.postMessage(handler, response);
			} catch (Throwable e) {
				disconnect();
			}
		}
	}

	public void start(Handler handler) {
		synchronized (lock) {
			if (!connected && canReconnect()) {
				// connected records whether the task was submitted, not whether the socket opened.
				// It is set before connect can take the lock, so readLoop starts with connected
				// already true; the handler is replaced only after a successful submit.
				connected = ThreadPoolHelper.executeQuietly(connectTask);
				if (connected) {
					this.handler = handler;
				}
			}
		}
	}
	
	/**
	 * Acts only while connected, so a second call does nothing. Each close is tried on its own, so
	 * a failure closing one does not skip the other, and clearing handler means the next start
	 * supplies a new one.
	 */
	public void disconnect() {
		synchronized (lock) {
			if (connected) {
				connected = false;
				try {
					if (socket != null && !socket.isClosed()) {
						socket.close();
					}
				} catch (Throwable e) {
					CrashHandler.recordError(e);
				}
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (Throwable e) {
					CrashHandler.recordError(e);
				}
				try {
					handler = null;
				} catch (Throwable e) {
					CrashHandler.recordError(e);
				}
				socket = null;
			}
		}
	}
}

/*
 * Shared helpers for the Robolectric tests: a lazily created SdkServer, a mosquitto broker started
 * on demand, a reset of FFSDK's static state, and waits that poll while idling the main looper.
 * The broker port is chosen inside server(), so broker() and reset() call it first. The server
 * stays up for the whole JVM, so tests keep apart by using fresh account names rather than a clean
 * server.
 */
package com.ff.gamesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.stub.SdkServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server (and a mosquitto broker) once, and waits for the SDK's async work. */
public final class TestSupport {
	/**
	 * May throw, so lookups and casts can run inside an await condition.
	 */
	public interface Condition {
		boolean met() throws Exception;
	}

	public interface Call {
		void run(FF_RequestCallback callback);
	}

	private static SdkServer server;
	private static int brokerPort;

	public static synchronized SdkServer server() throws Exception {
		if (server == null) {
			// The broker port is chosen before the server is built because the constructor takes
			// it.
			brokerPort = freePort();
			server = new SdkServer(0, "127.0.0.1", brokerPort, 60);
		}
		return server;
	}

	public static synchronized int broker() throws Exception {
		server();
		// An existing listener on the port is reused. Otherwise mosquitto is launched with its
		// output in target/mosquitto.log, killed at JVM exit, and polled every 50 ms for up to 10
		// s; the port is returned either way.
		if (!portOpen(brokerPort)) {
			final Process p = new ProcessBuilder("mosquitto", "-p", String.valueOf(brokerPort)).redirectErrorStream(true)
					.redirectOutput(new File("target/mosquitto.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			long end = System.currentTimeMillis() + 10000;
			while (!portOpen(brokerPort) && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
		}
		return brokerPort;
	}

	/** A fresh SDK state pointed at the stand-in server. */
	public static SdkServer reset() throws Exception {
		SdkServer s = server();
		// Every URL the tests compare begins with server.url() because of this.
		Config.WEB_DOMAIN = s.url();
		Config.showDebugLog = true;
		FFSDK.resetSecureKey();
		FFSDK.setAccount(RuntimeEnvironment.getApplication(), null);
		FFSDK.ff_setGameArea("");
		FFSDK.layoutW = FFSDK.layoutH = 200;
		return s;
	}

	/** Idles the main looper until the condition holds (at most 15 s). */
	public static void await(String what, Condition condition) throws Exception {
		// Each pass first runs pending main-looper tasks, so callbacks posted from other threads
		// are delivered; the 10 ms sleep gives those threads time to work.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs an SDK call and waits for the map that its callback hears. */
	public static Map result(Call call) throws Exception {
		// The callback may fire on another thread. A null map counts as no answer and ends in a
		// timeout.
		final AtomicReference<Map> got = new AtomicReference<Map>();
		call.run(new FF_RequestCallback() {
			@Override
			public void callback(Map map) {
				got.set(map);
			}
		});
		await("the callback", () -> got.get() != null);
		return got.get();
	}

	private static int freePort() throws Exception {
		// Binding port 0 lets the OS pick a free port, which is read and then released when the
		// socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static boolean portOpen(int port) {
		// A successful connect means something is listening on the port.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

package com.jalsatix.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

/** Starts the servers' stand-in (stubs/server.py) once per test JVM, and waits for worker threads. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	private static boolean serverAnswers() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static synchronized void startStandIn() throws Exception {
		if (serverAnswers()) {
			return;
		}
		final Process server = new ProcessBuilder("python3", "stubs/server.py").directory(new File(System.getProperty("user.dir")))
				.inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !serverAnswers(); i++) {
			Thread.sleep(100);
		}
	}

	/** Idles the main looper until condition holds, for at most ten seconds; returns the condition's last value. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return condition.call();
	}
}

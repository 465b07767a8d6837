package com.jalsatix.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.jalsatix.app.android.activitys.MainActivity;
import com.jalsatix.app.android.model.News;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Starts the servers' stand-in (stubs/server.py) once per test JVM, waits for worker threads, and opens
 * MainActivity and its tabs as the app does.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	private static boolean serverAnswers() {
		try (Socket socket = new Socket()) {
			// Any listener on localhost port 80 counts as up, so a different server already there
			// also skips the start.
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
		// 200 rounds of 50 ms make the ten seconds; the looper is idled before each check so
		// posted results are handled.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		// One last check after the loop lets a condition that became true during the final sleep
		// still pass.
		return condition.call();
	}

	/** MainActivity started with the Bundle IndexActivity passes, its news lists left empty. */
	public static MainActivity startMain() {
		Bundle data = new Bundle();
		// Empty lists under both news keys give MainActivity its news without a network load.
		data.putSerializable("newsList", new ArrayList<News>());
		data.putSerializable("focusNewsList", new ArrayList<News>());
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtras(data)).setup().get();
	}

	/**
	 * Taps a tab of a sliding bar (MoveLayout or TopBackGroundMove) and waits for condition, drawing the bar
	 * each time: the bar's slide thread moves one step per onDraw.
	 */
	public static boolean tapDrawing(View tapped, View bar, Callable<Boolean> condition) throws Exception {
		// The canvas takes the bar's size, so the bar must already be laid out: a width or height
		// of 0 makes createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
		tapped.performClick();
		return waitFor(() -> {
			bar.draw(canvas);
			return condition.call();
		});
	}

	/** A tab's activity; Robolectric's getParent() ignores the real parent, so this sets it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T child(MainActivity main, String id) {
		Activity child = main.getLocalActivityManager().getActivity(id);
		// Without this, tab code that reaches MainActivity through getParent() gets the wrong
		// parent.
		shadowOf(child).setParent(main);
		return (T) child;
	}
}

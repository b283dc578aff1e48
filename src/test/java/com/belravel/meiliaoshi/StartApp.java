/*
 * Runs the splash as a one-off program rather than a check. After the splash hands over, it builds
 * the screen named in the started intent and lets that screen's network answers and pictures
 * arrive. It then prints the visible texts and writes a PNG of the window.
 */
package com.belravel.meiliaoshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README), not a test: launches SpalashActivity under Robolectric with the
 * API stand-in running, follows it to the screen it opens, prints that screen's texts and saves
 * it as target/start-screen.png. With -Dstart.laterRun=true it starts as a later run (city 北京).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean reads a system property. Only firstlook is written here; no city is
		// saved.
		if (Boolean.getBoolean("start.laterRun")) {
			config().edit().putBoolean("firstlook", false).commit();
		}
		SpalashActivity splash = launch(SpalashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = nextStarted(splash);
		// setup takes the activity through create, start, resume and visible, so its window is
		// attached and can be measured and drawn.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// This gives about 3 s of real time. Worker threads need wall-clock time, and each idle
		// runs the main-looper callbacks they have posted.
		for (int i = 0; i < 150; i++) {// its network answers and pictures
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/start-screen.png");
	}

	/**
	 * Walks the view tree depth-first. A view that is not VISIBLE hides its whole subtree, and
	 * empty texts are skipped.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

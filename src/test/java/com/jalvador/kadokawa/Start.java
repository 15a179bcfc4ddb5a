/*
 * A single test method drives the whole run: it polls every 50 ms, and idle() lets results that
 * the app's threads post reach the main thread. print then walks the decor view depth-first and
 * turns the screen into one line.
 */
package com.jalvador.kadokawa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start on this machine, where Robolectric is the app's host (./start runs it with
 * jalvador.url pointing at the running stub server). It does the host's part only: creates
 * HomeActivity, runs its main looper until the home tab has its ad from the server, prints what
 * the screen shows, and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws InterruptedException {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ImageView ad = (ImageView) home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.adImage1);
		long end = System.currentTimeMillis() + 20000;
		// Ends on whichever comes first: a drawable, a background, or 20 s gone; the last leaves
		// both null and prints "no answer".
		while (ad.getDrawable() == null && ad.getBackground() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		StringBuilder screen = new StringBuilder();
		print(home.getWindow().getDecorView(), screen);
		// Names the activity the home tab holds, followed by the text gathered from the whole
		// window.
		System.out.println("Screen of " + home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() + ":" + screen);
		System.out.println("Ad image: " + (ad.getDrawable() != null ? "loaded from the server"
				: ad.getBackground() != null ? "not loaded (noicon shown)" : "no answer"));
	}

	private static void print(View v, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is checked before TextView because it is one; it shows its hint in brackets,
		// not its text, while a TextView adds " | text" only when its text is not empty.
		if (v instanceof EditText) {
			out.append(" [").append(((EditText) v).getHint()).append("]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}

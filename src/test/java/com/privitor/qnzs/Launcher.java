/*
 * Serves as the program's entry point through one JUnit test: it starts the server, runs
 * MainActivity through setup, waits until the content list has more than one child view, then
 * walks the window's view tree and prints every visible non-empty text in tree order.
 */
package com.privitor.qnzs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: the API server's stand-in and MainActivity under Robolectric (the host),
 * then prints the texts that the first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		Api.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.lv_content);
		Api.waitFor(() -> list.getChildCount() > 1);
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass, such as a Button, is printed as a leaf. A TextView with empty
		// text prints nothing, because it is not a ViewGroup.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

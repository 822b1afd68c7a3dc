/*
 * Starts the launcher activity under Robolectric with native graphics and prints the label and
 * level text of each visible volume row. It then lays the window out at a fixed 480 by 800 size
 * and renders it to a PNG. start drives the activity and the drawing. printRows walks the view
 * tree recursively and stops at each matching row, so a row's inner views are never visited.
 */
package com.fenlatec.rice.volume.master.lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher activity under Robolectric, prints each shown
 * volume row (label and level) and saves the screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// setup() runs the activity through create, start and resume, and visible() attaches its
		// window so there is a decor view to draw.
		VolumeMasterActivity a = Robolectric.buildActivity(VolumeMasterActivity.class).setup().visible().get();
		System.out.println("== " + a.getTitle());
		// Starting from the root view of any known view lets the walk cover the whole window.
		printRows(a.findViewById(R.id.sb_system).getRootView());

		View root = a.getWindow().getDecorView();
		// Exact measure specs force a 480x800 layout whatever the shadow display reports; the
		// bitmap below uses the same size so nothing is clipped.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to target/main-screen.png");
	}

	/** A row is a shown vertical LinearLayout whose first child holds the label and "cur/max". */
	private static void printRows(View v) {
		// A hidden view drops its whole subtree, so rows inside hidden sections are not printed.
		if (v.getVisibility() != View.VISIBLE) return;
		// A row has exactly two children, and the first is a LinearLayout with two children. Both
		// head children are then cast to TextView, so a layout of the same shape holding other
		// widgets would throw ClassCastException.
		if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 2 && ((LinearLayout) v).getChildAt(0) instanceof LinearLayout
				&& ((LinearLayout) ((LinearLayout) v).getChildAt(0)).getChildCount() == 2) {
			LinearLayout head = (LinearLayout) ((LinearLayout) v).getChildAt(0);
			System.out.printf("%-24s %s%n", ((TextView) head.getChildAt(0)).getText(), ((TextView) head.getChildAt(1)).getText());
			return;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printRows(((ViewGroup) v).getChildAt(i));
	}
}

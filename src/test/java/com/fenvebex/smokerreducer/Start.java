/*
 * Runs the app under Robolectric the way a launcher would, doing by hand what TabHost and its
 * activity manager do on a device. It builds the tab activity from the current tab's intent, adds
 * an indicator view for each tab, and moves the tab activity's root view into tabcontent. It then
 * idles the main looper so layout and posted work run before texts are printed and the screen is
 * drawn. NATIVE graphics mode lets the drawing give real pixels for the PNG.
 */
package com.fenvebex.smokerreducer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, with Robolectric as the host: it starts smokerReducer, then
 * does the host's part of starting the current tab's activity from that tab's intent and showing
 * it in the tab content. It prints the visible texts of the screen and of any dialog, and saves
 * the screen to target/screen.png. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		smokerReducer app = Robolectric.buildActivity(smokerReducer.class).setup().get();
		// Robolectric records the content intent of each tab spec, so the current tab's activity
		// class can be read from it.
		Intent tabIntent = Shadows.shadowOf(Shadows.shadowOf(app.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// asSubclass fails at once if the named class is not an Activity. The tab's own intent is
		// passed so the activity sees its extras.
		Activity tab = Robolectric.buildActivity(Class.forName(tabIntent.getComponent().getClassName()).asSubclass(Activity.class), tabIntent).setup().get();
		// Taken after the tab activity's setup, so a dialog that activity shows on start is the
		// one printed.
		Dialog dialog = ShadowDialog.getLatestDialog();

		// The host shows each tab's indicator, and the tab's content inside the tab host, as TabHost
		// and LocalActivityManager would.
		TabHost.TabSpec spec;
		// Tags are looked up as tab_1, tab_2 and so on, and the loop stops at the first missing
		// one, so it only finds tabs numbered without a gap from 1.
		for (int i = 1; (spec = Shadows.shadowOf(app.getTabHost()).getSpecByTag("tab_" + i)) != null; i++) {
			TextView indicator = new TextView(app);
			indicator.setText(Shadows.shadowOf(spec).getIndicatorLabel());
			indicator.setGravity(Gravity.CENTER);
			indicator.setCompoundDrawablesWithIntrinsicBounds(null, Shadows.shadowOf(spec).getIndicatorIcon(), null, null);
			app.getTabHost().getTabWidget().addView(indicator);
			// Tags count from 1 and tab widget indexes from 0, hence i − 1.
			if (spec == Shadows.shadowOf(app.getTabHost()).getCurrentTabSpec())
				app.getTabHost().getTabWidget().setCurrentTab(i - 1);
		}
		ViewGroup content = (ViewGroup) tab.findViewById(android.R.id.content);
		View tabView = content.getChildAt(0);
		// A view still attached to a parent can't be added to another; addView would throw
		// IllegalStateException.
		content.removeView(tabView);
		((FrameLayout) app.findViewById(android.R.id.tabcontent)).addView(tabView);
		// Runs the layout and any posted work, so the views have sizes and their final texts.
		ShadowLooper.idleMainLooper();

		System.out.println("== " + app.getTitle() + " / tab: " + tab.getClass().getSimpleName());
		printTexts(app.getWindow().getDecorView());
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}

		View screen = app.getWindow().getDecorView();
		// The size comes from the laid-out decor view. A width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which under Maven is the project root,
		// where target already exists.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== saved target/screen.png");
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with everything under it, so only visible texts are
		// printed.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		// Children are visited depth first in their order, so the texts come out roughly top to
		// bottom as laid out.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}

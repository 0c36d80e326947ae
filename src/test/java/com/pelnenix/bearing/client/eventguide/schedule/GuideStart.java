/*
 * Fills the database file the provider opens, builds GuideActivity through its lifecycle, and
 * drives the main looper until the list loaders have delivered. It then prints the days and every
 * visible text, depth-first, and draws the decor view into a bitmap. waitFor lets loader results
 * posted from worker threads reach the UI. rows turns the list's children into "[x] " or "[ ] "
 * marked strings.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnenix.appejGuSNKKZt.R;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

/** The app's start: loads -Dsql into the database, launches GuideActivity, prints it and draws -Dpng. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideStart {

	@Test
	public void start() throws Exception {
		// Without -Dsql, sample-event.sql is read from the working directory.
		load(System.getProperty("sql", "sample-event.sql"));
		Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		Spinner days = activity.findViewById(R.id.day_spinner);
		// Ends once there are no days, which leaves nothing to list, or once the list has laid out
		// rows. An event with days but no visible rows fails the assertion after at least ten
		// seconds.
		waitFor(() -> days.getCount() == 0 || !rows(activity).isEmpty(), true);
		for (int i = 0; i < days.getCount(); i++) {
			System.out.println("Day: " + days.getItemAtPosition(i));
		}
		View window = activity.getWindow().getDecorView();
		print(window);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// Quality 100 has no effect on PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(System.getProperty("png", "target/guide.png")));
	}

	static void print(View view) {
		// isShown skips texts in views that are hidden or in a hidden parent, such as a gone
		// loading or empty view.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}

	static void load(String sqlFile) throws Exception {
		// Opens the same "event.db" the provider uses; closing it afterwards leaves the file to
		// the activity's queries.
		EventContentProvider.Database database = new EventContentProvider.Database(RuntimeEnvironment.getApplication());
		// Splits at ";" followed by any whitespace that ends in a newline: "A;\n\nB;\n" gives "A"
		// and "B", with the trailing empty part dropped.
		for (String statement : Files.readString(Paths.get(sqlFile)).split(";\\s*\n")) {
			database.getWritableDatabase().execSQL(statement);
		}
		database.close();
	}

	/** Runs the main looper until the value is the expected one (loaders work on other threads). */
	static <T> void waitFor(Supplier<T> actual, T expected) {
		// Up to 1000 rounds, each running the main looper's pending work and then sleeping 10 ms.
		for (int i = 0; i < 1000 && !expected.equals(actual.get()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(10_000_000);
		}
		assertEquals(expected, actual.get());
	}

	static List<String> rows(Activity activity) {
		RecyclerView list = activity.findViewById(R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Headers are not Checkable and get no mark; an activity row reads like "[x] HH:mm
			// name".
			rows.add((row instanceof Checkable ? ((Checkable) row).isChecked() ? "[x] " : "[ ] " : "")
					+ ((TextView) row).getText());
		}
		return rows;
	}
}

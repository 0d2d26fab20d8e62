/*
 * Launches the main screen once in Robolectric and reports what it shows instead of asserting
 * anything. It makes sure the push broker is running and launches MainActivity through
 * MainActivityTest. It then prints the title, the menu labels, the search box, the stored banner
 * titles and the hot type names. Finally it renders the decor view into a PNG file.
 */
package cn.zaldanix.hd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.zaldanix.hd.activity.MainActivity;
import cn.zaldanix.hd.standin.Broker;
import cn.zaldanix.hd.standin.Push;

/**
 * The README's start command (not part of the test run): starts the stand-in server and the push
 * broker, opens the app from the launcher in Robolectric, prints what the first screen shows and
 * draws it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Broker.ensureStarted();
		System.out.println("push broker: " + System.getProperty(Push.BROKER));
		MainActivity activity = cn.zaldanix.hd.activity.MainActivityTest.launch();

		System.out.println("== " + text(activity.getSupportActionBar().getCustomView().findViewById(android.R.id.title)));
		System.out.println("menu: " + text(activity.findViewById(R.id.topbar_unlogined)) + " | "
				+ text(activity.findViewById(R.id.tv_search)) + " | " + text(activity.findViewById(R.id.myevent))
				+ " | " + text(activity.findViewById(R.id.tv_gotobbs)) + " | " + text(activity.findViewById(R.id.set)));
		System.out.println("search box: " + text(activity.findViewById(R.id.tv_search_box)));
		// The banner titles are read from stored preferences, not from the views on screen.
		System.out.println("banner: " + MySharedPreferences.getStringPref(activity, "searchViewpagerTitles"));
		GridView types = (GridView) activity.findViewById(R.id.gv_hot_type);
		StringBuilder names = new StringBuilder("hot types:");
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			names.append(' ').append(types.getAdapter().getItem(i));
		}
		System.out.println(names);

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view. A zero width or height would make
		// createBitmap throw. In native graphics mode the draw produces real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative, so the file is written under the working directory. The target
		// folder must already exist, or FileOutputStream throws.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/**
	 * Any id looked up this way must be a TextView, or the cast fails. A null text prints as
	 * "null".
	 */
	private static String text(View view) {
		return String.valueOf(((TextView) view).getText());
	}
}

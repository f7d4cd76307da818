/*
 * Starts the login screen with its match list loaded and draws the whole window into a bitmap at a
 * 360 by 640 dp extra-high-density configuration. The bitmap is written as a PNG under
 * target/screenshots, and native graphics mode makes the draw produce real pixels.
 */
package com.simple.diswim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the launcher activity against the stand-in, saved as a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreenshot extends AppTestSupport {

	@Test
	public void startLoginActivity() throws Exception {
		Activity activity = LoginActivityTest.start(); // 赛事列表已载入
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// Sized from the decor view after layout; ARGB_8888 keeps full colour and alpha.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File out = new File("target/screenshots/LoginActivity.png");
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		// Checks only that a non-empty file was written.
		assertTrue(out.length() > 0);
		System.out.println("Screenshot saved to " + out.getAbsolutePath());
	}
}

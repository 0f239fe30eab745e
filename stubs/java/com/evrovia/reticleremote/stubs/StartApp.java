package com.evrovia.reticleremote.stubs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start command's launcher: runs the app under Robolectric with the host's part only, feeds the
 * stand-in glasses the lines of the session file (-Dsession=FILE), prints every line the app sent
 * to the glasses and saves the screen as target/screen.png (-Dpng=FILE).
 * A session line is a line the glasses send; a line starting with @ is what the user does:
 * "@click ID", "@longclick ID", "@touch ID x,y [x,y ...]" (down, moves, up on that view),
 * "@wait MS". Lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land")
public class StartApp {
	private Host mHost;
	private int mPrinted;

	@Test
	public void start() throws Exception {
		mHost = new Host(true);
		mHost.start();
		print();
		List<String> session = Files.readAllLines(Paths.get(System.getProperty("session", "stubs/session.txt")));
		for (String line : session) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			if (line.startsWith("@")) {
				System.out.println("user: " + line.substring(1));
				act(line.substring(1).trim().split("\\s+"));
			} else {
				System.out.println("glasses -> app: " + line);
				mHost.glasses.send(line);
			}
			mHost.settle();
			print();
		}
		saveScreen(System.getProperty("png", "target/screen.png"));
	}

	private void print() {
		List<String> lines = mHost.glasses.received();
		for (; mPrinted < lines.size(); mPrinted++) {
			System.out.println("app -> glasses: " + lines.get(mPrinted));
		}
	}

	private View view(String name) {
		Activity activity = mHost.current();
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		return activity.findViewById(id);
	}

	private void act(String[] a) {
		if (a[0].equals("click")) {
			view(a[1]).performClick();
		} else if (a[0].equals("longclick")) {
			view(a[1]).performLongClick();
		} else if (a[0].equals("wait")) {
			mHost.advance(Long.parseLong(a[1]));
		} else if (a[0].equals("touch")) {
			View v = view(a[1]);
			long down = SystemClock.uptimeMillis();
			for (int i = 2; i < a.length; i++) {
				String[] xy = a[i].split(",");
				int action = i == 2 ? MotionEvent.ACTION_DOWN : i == a.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
						Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
				v.dispatchTouchEvent(e);
				e.recycle();
				if (a.length == 3) {
					e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
					v.dispatchTouchEvent(e);
					e.recycle();
				}
			}
		}
	}

	private void saveScreen(String file) throws Exception {
		View root = mHost.current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + file);
	}
}

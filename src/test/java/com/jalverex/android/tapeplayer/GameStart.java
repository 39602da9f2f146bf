package com.jalverex.android.tapeplayer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the game as a phone would, on a 720 x 1280 screen, plays the taps of the file
 * named by -Dtaps and saves the screen after each step to target/screens. Surefire's default run
 * leaves it out; run it with: mvn test -Dtest=GameStart -Dtaps=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    static final int WIDTH = 720;
    static final int HEIGHT = 1280;

    @Test
    public void play() throws Exception {
        List<String> steps = new ArrayList<>();
        String taps = System.getProperty("taps");
        if (taps != null && !taps.isEmpty()) {
            steps.addAll(Files.readAllLines(new File(taps).toPath()));
        } else {
            for (int i = 0; i < 8; i++) steps.add("wait 500");
        }

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        MainActivity.MainSurfaceView view = activity.mainSurfaceView;
        ScreenHolder screen = new ScreenHolder(WIDTH, HEIGHT);
        screen.attach(view);

        File dir = new File("target/screens");
        dir.mkdirs();
        for (File old : dir.listFiles()) old.delete();
        int number = 0;
        for (String step : steps) {
            String[] words = step.trim().split("\\s+");
            if (words[0].equals("tap")) {
                float x = Float.parseFloat(words[1]);
                float y = Float.parseFloat(words[2]);
                touch(view, MotionEvent.ACTION_DOWN, x, y);
                touch(view, MotionEvent.ACTION_UP, x, y);
                // long enough for the game to take the touch and draw, shorter than a step
                run(120);
            } else if (words[0].equals("wait")) {
                run(Long.parseLong(words[1]));
            } else {
                // blank lines and anything else are skipped
                continue;
            }
            File file = new File(dir, String.format("%03d.png", ++number));
            try (FileOutputStream out = new FileOutputStream(file)) {
                screen.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("step " + number + " (" + step.trim() + "): " + file);
            if (activity.isFinishing()) {
                System.out.println("the game finished the activity");
                break;
            }
        }

        screen.detach(view);
        controller.pause().stop().destroy();
    }

    static void touch(MainActivity.MainSurfaceView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the game thread run for the given time, running what it posts to the main thread. */
    static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

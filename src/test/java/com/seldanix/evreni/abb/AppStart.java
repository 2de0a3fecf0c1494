/*
 * Drives the app under Robolectric the way a user and the system would, and supplies the waiting
 * and inspecting helpers the other tests use. Waiting rests on idleFor, which alternately runs the
 * main looper and sleeps so that background threads can post back. idleUntil repeats it until a
 * condition holds or 20 s pass, and awaitStarted and awaitScreen build on idleUntil. texts reads
 * what is visible, and row and the tests match against it.
 */
package com.seldanix.evreni.abb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.MediaStoreStandIn;
import stubs.StandInServer;

/**
 * The start example (README, "Start"; run with mvn -B test -Dtest=AppStart). It runs the app under
 * Robolectric against the stand-ins: starts the stand-in server, which points the app's service
 * addresses at itself, registers the MediaStore stand-in (the media scanner stand-in is set for
 * every run in robolectric.properties), launches the launcher activity as a home screen would, lets SplashActivity
 * fetch the log answer and open MusicActivity, then prints the texts on screen and saves the
 * screen as target/start-screen.png. The static helpers are shared with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Activity screen = launch();
        // Three more seconds let the first screen load its lists and images before it is read.
        idleFor(Duration.ofSeconds(3));

        View decor = screen.getWindow().getDecorView();
        System.out.println("---- " + screen.getClass().getSimpleName() + " ----");
        for (String text : texts(decor)) {
            System.out.println(text);
        }
        // getLatestDialog keeps the last dialog ever shown, so isShowing filters out one already
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog ----");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                System.out.println(text);
            }
        }

        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero, so this needs a laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Starts the package's launcher activity and the activity it opens (SplashActivity opens the
     * main screen once the log request has ended), and returns that one, created and resumed.
     */
    public static Activity launch() {
        // Robolectric's native runtime looks up its java.nio classes once, on its first buffer
        // access; done on a background decoder thread that lookup has failed and aborted the JVM.
        // One pixel copy here makes it happen on the main thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // The first start builds the launcher activity, awaitStarted waits for the intent it sends
        // on, and the second start builds the activity that intent names.
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        return start(awaitStarted(start(launcher)));
    }

    /**
     * Creates, starts and resumes the activity the intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component; the class is loaded by name and built
            // with the intent attached, and setup runs it through create, start and resume and
            // makes it visible.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next activity intent the given activity starts, waiting up to 20 s for it while the
     * main looper runs.
     */
    public static Intent awaitStarted(Activity from) {
        // A one-element array lets the lambda keep the intent; getNextStartedActivity removes the
        // intent it returns, so it is stored on the first call that yields one.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    public static void idleUntil(BooleanSupplier done) {
        // The limit is wall-clock time: the condition is checked before each 50 ms idle, so one
        // already true returns at once, and one still false after 20 s fails the test.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Runs the main looper (its clock moves on with it) while background work such as network
     * answers and image loads posts back to it.
     */
    public static void idleFor(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        // Each pass moves the looper's clock 20 ms and runs what is due, then sleeps 10 ms of real
        // time; the loop runs at least once, and since a pass takes at least 10 ms, a 3 s call
        // advances the looper clock by at most about 6 s.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The screen shown in MusicActivity's fragment holder.
     */
    public static Fragment screen(Activity music) {
        // Returns null while the holder has no fragment.
        return ((FragmentActivity) music).getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    /**
     * Waits until MusicActivity shows a resumed screen of the given type, and returns it.
     */
    public static <T extends Fragment> T awaitScreen(Activity music, Class<T> type) {
        // screen is looked up on every check because a transaction may replace the fragment; one
        // of the right type that is not yet resumed keeps the wait going.
        idleUntil(() -> type.isInstance(screen(music)) && screen(music).isResumed());
        return type.cast(screen(music));
    }

    /**
     * Scrolls the list until a row shows the text, and returns that row (null if none does).
     */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and given 30 ms to lay out, then all attached
            // children are searched, so the result is the first visible row holding the text; an
            // empty adapter returns null at once.
            list.scrollToPosition(i);
            idleFor(Duration.ofMillis(30));
            for (int c = 0; c < list.getChildCount(); c++) {
                if (texts(list.getChildAt(c)).contains(text)) return list.getChildAt(c);
            }
        }
        return null;
    }

    /**
     * The row count that the list's adapter tells its observers from now on, as RecyclerView
     * counts it; once every change is told it equals getItemCount().
     */
    public static int[] toldCount(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // The array lets the observer update the count, starting from the current size. Example: 5
        // rows, then an insert of 2 and a removal of 1, give 6. Changes the adapter makes without
        // notifying leave it off getItemCount, and range changes and moves leave it as is.
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        return told;
    }

    /**
     * The texts of the shown TextViews under root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, so nothing under it is collected; empty texts are
        // skipped, and children are visited depth first in child order.
        if (!root.isShown()) return texts;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}

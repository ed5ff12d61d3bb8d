/*
 * Base for the Robolectric tests that need the network. It starts StandInServer once per class,
 * resets the SDK's static state before each test and waits for background tasks after it. Its
 * static helpers find views by resource id name, click and type into them, and follow activity
 * starts that Robolectric records, so subclasses drive screens as a user would. Every helper that
 * waits goes through waitFor and shares its 15-second limit.
 */
package test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.game.sdk.SDKAppService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/** Runs each test against the stand-in servers, with the SDK's process-wide state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void clearState() throws Exception {
        // Static fields outlive a single test in the same JVM, so each one the SDK keeps is reset
        // here. The reflection loop also nulls private singletons and the cached dialog, so a test
        // does not get an instance tied to an earlier test's activity.
        SDKAppService.clean();
        SDKAppService.isAutomatic = false;
        SDKAppService.sBuffData = null;
        SDKAppService.fanChannel = null;
        SDKAppService.appUserId = null;
        SDKAppService.onlineTime = 0;
        for (String[] field : new String[][]{{"com.game.sdk.util.DialogUtil", "dialog"},
                {"com.game.sdk.GameSDKApi", "acontext"}, {"com.yaoyue.release.YYReleaseSDK", "instance"},
                {"com.game.sdk.GameSDKApi", "instance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Lets the test's background calls answer before the next test starts. */
    @After
    public void finishBackgroundWork() throws Exception {
        // Background calls run on AsyncTask's shared pool. A task that posts its result to the
        // main looper is only done once that looper has run, so the pool is checked again after
        // idling.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        });
    }

    /** Runs the main looper until the condition holds, while background work finishes. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, while idle runs the paused main looper; the 10 ms sleep
        // gives background threads time to finish between checks.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // On timeout the failure message includes the message dialog's text, the looper clock and
        // whether DialogUtil still shows a dialog.
        fail("timed out; message dialog: " + dialogMessage() + " clock " + android.os.SystemClock.uptimeMillis() + " " + com.game.sdk.util.DialogUtil.isShowing());
    }

    /** The demo screen, initialised. */
    public static TestMainAct game() throws Exception {
        TestMainAct main = Robolectric.buildActivity(TestMainAct.class).setup().get();
        // Taps init and waits for initSuccess in the log, so the returned screen is ready for
        // login.
        StandInTest.<android.view.View>view(main, "init").performClick();
        waitLog(main, "initSuccess");
        return main;
    }

    public static void waitLog(TestMainAct main, String text) throws Exception {
        try {
            waitFor(() -> text(main, "log").contains(text));
        } catch (AssertionError e) {
            // Rethrows with the whole log, so a failed wait shows what the screen did print.
            throw new AssertionError("no \"" + text + "\" in log:\n" + text(main, "log"));
        }
    }

    /** The text of the SDK's message dialog (DialogUtil) while it shows, else null. */
    public static String dialogMessage() throws Exception {
        Field field = Class.forName("com.game.sdk.util.DialogUtil").getDeclaredField("tv_msg");
        field.setAccessible(true);
        // tv_msg is read only while the dialog shows, otherwise the result is null, so callers
        // compare it with equals on a literal or wrap it in String.valueOf.
        return com.game.sdk.util.DialogUtil.isShowing() ? ((TextView) field.get(null)).getText().toString() : null;
    }

    public static void click(Activity activity, String id) {
        StandInTest.<android.view.View>view(activity, id).performClick();
    }

    public static void type(Activity activity, String id, String text) {
        StandInTest.<TextView>view(activity, id).setText(text);
    }

    /** Opens the activity of this type that startActivity asked for, once it has been asked for. */
    public static <T extends Activity> T opened(Class<T> type) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(() -> {
            // Robolectric queues started intents. Those for other activities are taken and dropped
            // until one names the requested class, so an older unrelated start is not returned to
            // a later call.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            intent[0] = next;
            return next != null;
        });
        // Builds the activity from the recorded intent so it sees the extras the SDK put in.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    public static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(activity.getResources()
                .getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }

    @SuppressWarnings("unchecked")
    public static <T extends android.view.View> T view(Activity activity, String id) {
        // Ids are looked up by name at runtime, so an unknown name resolves to id 0 and
        // findViewById then gives null.
        return (T) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }
}

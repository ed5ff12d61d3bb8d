package test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.game.sdk.SDKAppService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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

    /** Runs the main looper until the condition holds, while background work finishes. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Opens the activity that the last startActivity asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T opened(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            fail("not started: " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(activity.getResources()
                .getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }

    public static String text(android.app.Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(id, "id", dialog.getContext().getPackageName()))).getText().toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T view(Activity activity, String id) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }
}

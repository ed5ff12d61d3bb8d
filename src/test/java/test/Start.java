package test;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs TestMainAct against the stand-in servers, taps its init button and prints what
 * the activity's log view then shows.
 */
public class Start extends StandInTest {

    @Test
    public void start() throws Exception {
        final TestMainAct activity = Robolectric.buildActivity(TestMainAct.class).setup().get();
        StandInTest.<android.view.View>view(activity, "init").performClick();
        // Stops at either callback so the log is printed on failure as well as on success.
        waitFor(() -> text(activity, "log").contains("initSuccess") || text(activity, "log").contains("onError"));
        System.out.println(text(activity, "log"));
    }
}

package com.cyvira.horiv2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.birbit.android.jobqueue.JobManager;
import com.parse.Parse;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs the real Application under Robolectric against the API stand-in (stubs/api, started by
 * .ci/run), and resets the process-wide singletons (job queues, EventBus, Parse) after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Frames wait for the clock: otherwise each frame in setup()'s idle moves the clock 15 ms, which
     * can bring a pull-to-refresh auto-refresh due there and spin its scroller forever. Views then
     * lay out as waitFor moves the clock.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resetSingletons() throws Exception {
        Application app = Application.getInstance();
        for (JobManager jobManager : new JobManager[]{app.getLLJobManager(), app.getDLJobManager(), app.getUIJobManager()}) {
            jobManager.stop();
        }
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(Parse.class, "eventuallyQueue", null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, one task at a time with the clock moving
     * 1 ms a step as on a device, while jobs and tasks work in the background.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            if (looper.isIdle()) Thread.sleep(1);
            else looper.runOneTask();
        }
    }
}

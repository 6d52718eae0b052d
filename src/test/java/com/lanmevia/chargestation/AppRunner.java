package com.lanmevia.chargestation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.amap.api.maps.AMap;
import com.dtr.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.amap.api.maps.model.MarkerOptions;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.lanmevia.chargestation.activity.assist.ActivityGuidePage;
import com.lanmevia.chargestation.activity.assist.ActivityWelcome;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.amap.base.BaseMapFragment;
import com.lanmevia.chargestation.util.CheckUtil;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import standin.backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Test helper: starts the stand-in backend and points the app at it, runs the main looper while
 * answers come in over the network, follows the activities a screen starts, reads the screen.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** Starts the stand-in backend on a free loopback port and points the app's root URL at it. */
    public static StandInBackend startBackend() throws IOException {
        StandInBackend backend = StandInBackend.start(0);
        System.setProperty("chargestation.server", "127.0.0.1:" + backend.port());
        return backend;
    }

    /** 2026-12-20 10:00 China time: the 08:00-14:00 period of tariff 11, 1.05 + 0.80 yuan a kWh. */
    public static final long MORNING = ZonedDateTime.of(2026, 12, 20, 10, 0, 0, 0, ZoneId.of("Asia/Shanghai"))
            .toInstant().toEpochMilli();

    /**
     * Gives the backend a clock that starts at MORNING and runs on with the looper's clock (which
     * a test may also move on); adding to the returned shift moves the backend's clock on alone.
     */
    public static AtomicLong morningClock(StandInBackend backend) {
        AtomicLong shift = new AtomicLong();
        long t0 = SystemClock.uptimeMillis();
        backend.useClock(() -> MORNING + shift.get() + SystemClock.uptimeMillis() - t0);
        return shift;
    }

    /**
     * What a new process starts over with: the tests share one JVM, where the app's and the
     * libraries' static state would stay from the test before.
     */
    public static void newProcess() {
        try {
            Field first = CheckUtil.class.getDeclaredField("isFirstOpenApplication");
            first.setAccessible(true);
            first.setBoolean(null, true);
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
            // calls in flight end with the process
            AppContext.getInstance().getVolleyQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The titles of the markers on a map fragment's map, as drawn: the map engine does not run
     * here, so its delegate is wrapped to see what the app adds and clears.
     */
    public static List<String> recordMarkers(BaseMapFragment fragment) {
        final List<String> titles = Collections.synchronizedList(new ArrayList<String>());
        try {
            Field mapField = BaseMapFragment.class.getDeclaredField("aMap");
            mapField.setAccessible(true);
            AMap map = (AMap) mapField.get(fragment);
            Field delegateField = AMap.class.getDeclaredField("mapDelegate");
            delegateField.setAccessible(true);
            final Object engine = delegateField.get(map);
            delegateField.set(map, Proxy.newProxyInstance(engine.getClass().getClassLoader(),
                    new Class<?>[]{IAMap.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("clear")) {
                                titles.clear();
                            } else if (method.getName().equals("addMarker")) {
                                titles.add(((MarkerOptions) args[0]).getTitle());
                            }
                            try {
                                return method.invoke(engine, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                    }));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return titles;
    }

    /** Starts the app as a launcher does: the manifest's launcher activity. */
    public static ActivityWelcome launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        assertEquals(ActivityWelcome.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityWelcome.class, launch).setup().get();
    }

    /** Shows the guide's last page and taps its button, which opens MainActivity. */
    public static MainActivity throughGuide(ActivityGuidePage guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        runFor(500);
        View button = null;
        for (int i = 0; i < pager.getChildCount() && button == null; i++) {
            button = pager.getChildAt(i).findViewById(R.id.experience);
        }
        assertNotNull("the last guide page has its button", button);
        button.performClick();
        return follow(guide, MainActivity.class);
    }

    /** Logs in as a user does, on user/ActivityLogin: types the phone and password, taps login. */
    public static void logIn(String phone, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitUntil("the login of " + phone, () -> AppContext.getInstance().getMyUserId() > 0 && login.isFinishing());
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Exception thrown = null; // a condition may throw while the screen is still filling in
            try {
                if (condition.call()) break;
            } catch (Exception e) {
                thrown = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, thrown);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run for the given time. */
    public static void runFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the activity that the given one starts, and starts it as the system would. */
    public static <T extends Activity> T follow(final Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitUntil(expected.getSimpleName() + " to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = Shadows.shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0].getComponent());
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            fail("expected " + expected.getName() + " but " + next[0].getComponent().getClassName() + " was started");
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next[0]).setup();
        return controller.get();
    }

    /** Drags the list down (1) from its top or up (-1) from its bottom, and lets go. */
    public static void pull(PullToRefreshListView list, int direction) {
        for (int i = 0; i < 5; i++) { // a fling moves at most a list's height
            list.getRefreshableView().scrollListBy(-direction * 100000);
            runFor(20);
        }
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] path = {0, 20, 120, 300};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y + direction * path[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + direction * 300, 0));
    }

    /** Does the action and waits for a new toast, which must read text. */
    public static void expectToast(String text, Runnable action) {
        final int before = ShadowToast.shownToastCount();
        action.run();
        waitUntil("the toast " + text, () -> ShadowToast.shownToastCount() > before);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The next screen started anywhere in the app (intents without a component skipped). */
    public static Intent nextStarted() {
        Intent next;
        do {
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertNotNull("a screen was started", next);
        return next;
    }

    /** Types the number on the scanner stand-in and hands its answer back to the charge tab. */
    public static void typePileNumber(MainActivity main, String sn) {
        main.findViewById(R.id.imageview_inputsn).performClick();
        CaptureActivity capture = follow(main, CaptureActivity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(sn);
        form.getChildAt(2).performClick();
        Shadows.shadowOf(main).receiveResult(capture.getIntent(), Shadows.shadowOf(capture).getResultCode(),
                Shadows.shadowOf(capture).getResultIntent());
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Drives the app's start-up screens under Robolectric against the inherited backend and app
 * fields: each test launches the launcher activity through AppRunner, follows the activities it
 * starts, and checks the screen that results. Whether the welcome screen hands over to the guide
 * or to MainActivity depends on the saved version code, so most tests call notFirstRun before
 * launching; those that do not see the guide. The tab helper looks up a hosted fragment by type in
 * MainActivity's support fragment manager, and waitUntil polls conditions while requests to the
 * backend complete.
 */
package com.lanmevia.chargestation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.amap.api.maps.model.LatLng;
import com.lanmevia.chargestation.activity.assist.ActivityBrowser;
import com.lanmevia.chargestation.activity.assist.ActivityGuidePage;
import com.lanmevia.chargestation.activity.assist.ActivityWelcome;
import com.lanmevia.chargestation.app.ManagerADs;
import com.lanmevia.chargestation.fragment.FragmentCharge;
import com.lanmevia.chargestation.fragment.FragmentMap;
import com.lanmevia.chargestation.fragment.FragmentPersonalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher, the guide, the welcome ad, the silent re-login, the three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends OnStandInBackend {


    private static ActivityWelcome launch() {
        return AppRunner.launch();
    }

    /**
     * Storing the current version code as the last one run makes the welcome screen go straight to
     * MainActivity instead of the guide, so it must be called before launch().
     */
    private void notFirstRun() {
        app.saveVersionCode(app.getApplicationVersionCode());
    }

    private static List<String> texts(android.app.Activity activity) {
        return AppRunner.texts(activity.getWindow().getDecorView());
    }

    /**
     * Returns the first hosted fragment of the given type; when none matches it throws an
     * AssertionError naming the type, so a missing tab fails with a readable message rather than a
     * NullPointerException later.
     */
    private static Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not hosted");
    }

    @Test
    public void appStartsAndWelcomeHandsOverToMainWithThreeTabs() {
        // The app field and the AppContext singleton must be one object, and the request queue and
        // getWxApi result must already exist before any screen opens.
        assertSame(app, AppContext.getInstance());
        assertNotNull(app.getVolleyQueue());
        assertNotNull(app.getWxApi());
        notFirstRun();

        ActivityWelcome welcome = launch();
        MainActivity main = AppRunner.follow(welcome, MainActivity.class);

        List<String> texts = texts(main);
        // The whole text list is the failure message, so a miss shows what the screen did hold;
        // the three strings are the labels of the three tabs.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("地图", "充电", "我的")));
        // At start only the map fragment is visible; the other two are added but hidden, which is
        // why tab() can find all three.
        assertTrue(tab(main, FragmentMap.class).isVisible());
        assertTrue(tab(main, FragmentCharge.class).isHidden());
        assertTrue(tab(main, FragmentPersonalInfo.class).isHidden());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void firstRunShowsFourGuidePagesAndTheLastButtonOpensMain() {
        ActivityGuidePage guide = AppRunner.follow(launch(), ActivityGuidePage.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        // The guide pager holds four pages; throughGuide then leaves it for MainActivity, after
        // which the guide must be finishing.
        assertEquals(4, pager.getAdapter().getCount());
        AppRunner.throughGuide(guide);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backOnTheWelcomeScreenOpensNeitherTheGuideNorMain() {
        ActivityWelcome first = launch();
        // Back is tried twice: first on a first run, where the guide would follow, then after
        // notFirstRun, where MainActivity would; runFor(3000) gives any delayed hand-over time to
        // run before checking that nothing was started.
        first.onBackPressed();
        AppRunner.runFor(3000);
        assertNull(shadowOf(first).getNextStartedActivity());

        notFirstRun();
        ActivityWelcome welcome = launch();
        welcome.onBackPressed();
        AppRunner.runFor(3000);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** MainActivity fetches the welcome ad; the next start shows it with its countdown. */
    private ActivityWelcome startWithAd() throws Exception {
        notFirstRun();
        AppRunner.follow(launch(), MainActivity.class);
        // The image path is taken once, before waiting, so the condition only needs the ad info to
        // say it is shown and the file to hold at least one byte.
        final File image = new File(new ManagerADs(app).getWelcomeADImage().getPath());
        AppRunner.waitUntil("the ad and its image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new ManagerADs(app).getWelcomeADInfo().isShow && image.length() > 0;
            }
        });
        // The ad appears only on the next start, so the app is restarted before the second launch.
        AppRunner.newProcess();
        return launch();
    }

    @Test
    public void welcomeAdShowsWithCountdownAndTheLabelSkipsToMain() throws Exception {
        ActivityWelcome welcome = startWithAd();
        TextView label = (TextView) welcome.findViewById(R.id.textview_welcome_time);
        assertEquals(View.VISIBLE, label.getVisibility());
        // Right after launch the label shows 2s of countdown with the skip word; clicking it skips
        // the rest and hands over to MainActivity.
        assertEquals("2s|跳过", label.getText().toString());
        label.performClick();
        AppRunner.follow(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tappingTheAdOpensItsPageWhoseBackOpensMain() throws Exception {
        ActivityWelcome welcome = startWithAd();
        welcome.findViewById(R.id.imageiew_welcome).performClick();
        ActivityBrowser browser = AppRunner.follow(welcome, ActivityBrowser.class);
        // The browser gets the backend's base URL plus /ad/ plus the page from the backend's ad
        // state in its key_url extra; its back button then opens MainActivity, since the welcome
        // screen has finished.
        assertEquals(backend.url() + "/ad/" + backend.state().ad.page, browser.getIntent().getStringExtra("key_url"));
        browser.findViewById(R.id.toolbar_back).performClick();
        AppRunner.follow(browser, MainActivity.class);
    }

    @Test
    public void expiredStoredLoginIsRenewedAtTheWelcomeScreen() {
        notFirstRun();
        // Only the name and password are stored, with no token, so the token awaited below can
        // only come from a new login made at the welcome screen.
        storedLogin("13800138000", "123456");
        launch();
        AppRunner.waitUntil("the new token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getToken() != null;
            }
        });
        // The app's token must be the one the backend issued to that user.
        assertEquals(backend.user("13800138000").token, app.getToken());
        assertTrue(app.isLogin());
    }

    @Test
    public void refusedRenewalLeavesTheStoredLoginAsItWas() {
        notFirstRun();
        storedLogin("13800138000", "wrong-password");
        // A one-element array lets the anonymous listener count finished requests; a refused login
        // sets nothing else to poll, so the first finished request is the signal, and the listener
        // is added before launch so that request cannot finish unseen.
        final int[] finished = new int[1];
        app.getVolleyQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                finished[0]++;
            }
        });
        launch();
        AppRunner.waitUntil("the refused login to be handled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished[0] > 0;
            }
        });
        // After a refusal neither side holds a token, and the stored name and password are kept as
        // they were, not cleared.
        assertNull(backend.user("13800138000").token);
        assertNull(app.getToken());
        assertFalse(app.isLogin());
        assertEquals("13800138000", app.getLoginUserName());
        assertEquals("wrong-password", app.getLoginPassword());
    }

    /** What a login leaves behind once the app is restarted: the name and password, no token. */
    private void storedLogin(String phone, String password) {
        // commit() writes synchronously, so both values are in place before the next launch reads
        // them.
        app.getSharedPreferences("ChargeStation", Context.MODE_PRIVATE).edit()
                .putString("loginUser", phone).putString("loginPassword", password).commit();
    }

    @Test
    public void mapTabPutsTheStationsOnTheMapAndClustersThemBelowZoom12() {
        notFirstRun();
        final MainActivity main = AppRunner.follow(launch(), MainActivity.class);
        final FragmentMap map = (FragmentMap) tab(main, FragmentMap.class);
        final List<String> markers = AppRunner.recordMarkers(map);
        AppRunner.waitUntil("the stations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.layout_progress).getVisibility() == View.GONE;
            }
        });
        final List<String> names = new ArrayList<>();
        // The backend's station names are the marker titles expected for one marker a station.
        for (State.Station s : backend.state().stations) {
            names.add(s.name);
        }
        // the map engine reports the camera settled at the first fix's zoom: one marker a station
        map.onCameraChangeFinish(new CameraPosition(new LatLng(22.54, 114.05), FragmentMap.ZOOM_LIMIT, 0, 0));
        AppRunner.waitUntil("a marker for each station", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (markers) {
                    // Compared as sets and also by size, so both a missing station and a duplicate
                    // marker fail; the list is read under its own lock because recordMarkers may
                    // append to it while the condition runs.
                    return new HashSet<>(markers).equals(new HashSet<>(names)) && markers.size() == names.size();
                }
            }
        });
        // a person zooms out later, once that drawing pass is over; below 12 come clusters
        AppRunner.waitUntil("the drawing pass to end", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The private mFlagIsClustering field is read by reflection so the zoom-out is
                // sent only after the first drawing pass has ended.
                Field clustering = FragmentMap.class.getDeclaredField("mFlagIsClustering");
                clustering.setAccessible(true);
                return !clustering.getBoolean(map);
            }
        });
        // Zoom 10 is below 12, so the map draws clusters: each marker then carries the one cluster
        // title, and there can be no more markers than stations.
        map.onCameraChangeFinish(new CameraPosition(new LatLng(22.54, 114.05), 10, 0, 0));
        AppRunner.waitUntil("clusters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the engine's projection, which groups near points, is not here: only the kind
                synchronized (markers) {
                    return !markers.isEmpty() && markers.size() <= names.size()
                            && new HashSet<>(markers).equals(Collections.singleton("聚合点"));
                }
            }
        });
    }

    @Test
    public void meTabShowsTheUserOrTheLoginPrompt() {
        notFirstRun();
        MainActivity main = AppRunner.follow(launch(), MainActivity.class);
        ((RadioButton) main.findViewById(R.id.radio_main_me)).performClick();
        // No request has to finish for the tab switch, so a fixed 500 ms of the main looper is
        // enough before checking.
        AppRunner.runFor(500);
        assertTrue(tab(main, FragmentPersonalInfo.class).isVisible());
        // With no stored login, the me tab shows the login/register prompt.
        assertTrue(texts(main).contains("登录/注册"));
    }

    @Test
    public void meTabShowsTheLoggedInUsersName() {
        notFirstRun();
        storedLogin("13800138000", "123456");
        final MainActivity main = AppRunner.follow(launch(), MainActivity.class);
        ((RadioButton) main.findViewById(R.id.radio_main_me)).performClick();
        AppRunner.waitUntil("the user's name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stored login is renewed at the welcome screen, after which the me tab shows
                // the user's real name as the backend holds it.
                return texts(main).contains(backend.user("13800138000").realName);
            }
        });
    }

    @Test
    public void chargeTabOpens() {
        notFirstRun();
        MainActivity main = AppRunner.follow(launch(), MainActivity.class);
        ((RadioButton) main.findViewById(R.id.radio_main_charge)).performClick();
        AppRunner.runFor(500);
        // Switching to the charge tab shows its fragment and hides the map one; its three entries
        // must be on screen.
        assertTrue(tab(main, FragmentCharge.class).isVisible());
        assertTrue(tab(main, FragmentMap.class).isHidden());
        assertTrue(texts(main).containsAll(Arrays.asList("扫码充电", "输入桩号", "我的充电")));
    }
}

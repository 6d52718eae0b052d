/*
 * Runs the app's map tab and its one-station map screen under Robolectric and drives them as a
 * user would, against a backend whose station data the base class supplies. The tests tap markers,
 * use the filter dialog and the buttons, hand in location fixes, pick a city and share. The map
 * engine's native part does not draw here, so Engine swaps the AMap's delegate for a recording
 * proxy and reads the markers out of its overlay layer by reflection. Tests therefore compare
 * camera moves and marker titles, not pixels. Each test starts from openMain or builds its
 * activity directly, and reads launched screens through next.
 */
package com.lanmevia.chargestation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;
import com.lanmevia.chargestation.activity.pile.ActivityCurrentPointInMap;
import com.lanmevia.chargestation.activity.pile.ActivityKeyWordSearch;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.activity.pile.ActivityPointList;
import com.lanmevia.chargestation.activity.user.ActivityCoupon;
import com.lanmevia.chargestation.amap.base.BaseMapFragment;
import com.lanmevia.chargestation.amap.base.BaseMapViewActivity;
import com.lanmevia.chargestation.bean.JsonPoint;
import com.lanmevia.chargestation.dialog.DialogPointFilter;
import com.lanmevia.chargestation.dialog.DialogPointInfo;
import com.lanmevia.chargestation.dialog.DialogShare;
import com.lanmevia.chargestation.fragment.FragmentMap;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.MarkerCluster;
import com.lanmevia.chargestation.util.OtherUtil;
import com.lcw.citylist.ActivityCityList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.backend.StandInBackend;
import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The map tab: a station's panel, clusters, the filter, the buttons, the location and city; one station's map; share. */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest extends OnStandInBackend {


    /**
     * Runs before every test, so each launch in openMain starts from an app that has already
     * stored its current version.
     */
    @Before
    public void setUp() throws Exception {
        app.saveVersionCode(app.getApplicationVersionCode()); // not a first run: no guide
    }

    // ---- helpers, also used by SearchListTest ----

    static Object field(Object owner, Class<?> declaring, String name) throws ReflectiveOperationException {
        // getDeclaredField does not search superclasses, so the caller names the class that
        // declares the field; this reaches private fields such as aMap in a base class, and a
        // wrong name throws NoSuchFieldException.
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * What the map engine holds of a map: the markers of its overlay layer (there from the start,
     * and with the Marker objects that taps hand back) and the camera moves asked of it (its
     * native part, which would carry them out, does not run here).
     */
    static final class Engine {
        /**
         * Taken once from the real delegate before it is replaced, so markers reads the same layer
         * the app adds its markers to.
         */
        private final Object layer;
        /**
         * A synchronized list, so adds from the proxy and reads in lastMove need no outside
         * locking whichever thread each runs on.
         */
        private final List<AbstractCameraUpdateMessage> moves = Collections.synchronizedList(new ArrayList<AbstractCameraUpdateMessage>());

        /**
         * The aMap field is declared on BaseMapFragment for fragments and on BaseMapViewActivity
         * otherwise; reflective failures become AssertionError so tests need no extra throws
         * clauses.
         */
        static Engine of(Object mapOwner) {
            try {
                return new Engine((AMap) field(mapOwner, mapOwner instanceof Fragment ? BaseMapFragment.class : BaseMapViewActivity.class, "aMap"));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        private Engine(AMap map) throws ReflectiveOperationException {
            // The real delegate is kept and every proxied call is forwarded to it, so the map
            // behaves as before apart from the recording.
            final IAMapDelegate engine = (IAMapDelegate) field(map, AMap.class, "mapDelegate");
            layer = engine.getGlOverlayLayer();
            Field delegate = AMap.class.getDeclaredField("mapDelegate");
            delegate.setAccessible(true);
            // From here on every AMap call goes through this handler; moves made before the Engine
            // was built are not recorded, and lastMove throws IndexOutOfBoundsException if none
            // has been made since.
            delegate.set(map, Proxy.newProxyInstance(engine.getClass().getClassLoader(), new Class<?>[]{IAMapDelegate.class},
                    (proxy, method, args) -> {
                        // Matching on the name catches every moveCamera or animateCamera overload
                        // whose first argument is a CameraUpdate, and the message is recorded
                        // before the real call runs.
                        if (method.getName().equals("moveCamera") || method.getName().equals("animateCamera")) {
                            moves.add(((CameraUpdate) args[0]).getCameraUpdateFactoryDelegate());
                        }
                        try {
                            return method.invoke(engine, args);
                        } catch (InvocationTargetException e) {
                            // Rethrowing the cause lets the app see the engine's own exception
                            // instead of the reflection wrapper.
                            throw e.getCause();
                        }
                    }));
        }

        List<Marker> markers() {
            List<Marker> out = new ArrayList<>();
            try {
                // Which map of the layer holds the markers is not assumed: every Map-typed field
                // of its runtime class is scanned and only Marker values are kept, in the maps'
                // own iteration order.
                for (Field f : layer.getClass().getDeclaredFields()) {
                    if (Map.class.isAssignableFrom(f.getType())) {
                        for (Object o : ((Map<?, ?>) field(layer, layer.getClass(), f.getName())).values()) {
                            if (o instanceof Marker) out.add((Marker) o);
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return out;
        }

        Set<String> titles() {
            // Duplicate titles collapse in the set, which is why the filter test also checks the
            // marker count.
            Set<String> out = new HashSet<>();
            for (Marker m : markers()) out.add(m.getTitle());
            return out;
        }

        Marker marker(String title) {
            for (Marker m : markers()) {
                // Returns the first match; title.equals skips markers with no title, and a miss
                // fails the test, listing the titles present.
                if (title.equals(m.getTitle())) return m;
            }
            throw new AssertionError("no marker " + title + " in " + titles());
        }

        /** The last camera move, in words that compare with those of a CameraUpdateFactory call. */
        String lastMove() {
            return describe(moves.get(moves.size() - 1));
        }

        /**
         * Expected values are built from the same CameraUpdateFactory calls the app makes, so both
         * sides of an assertion pass through identical formatting.
         */
        static String describe(CameraUpdate u) {
            return describe(u.getCameraUpdateFactoryDelegate());
        }

        private static String describe(AbstractCameraUpdateMessage m) {
            // The point is rounded so that two conversions of the same LatLng compare equal, and
            // moves without a point, such as zoomIn, print "-".
            return m.nowType + " zoom=" + m.zoom + " by=" + m.amount + " at="
                    + (m.geoPoint == null ? "-" : Math.round(m.geoPoint.x) + "," + Math.round(m.geoPoint.y));
        }
    }

    /** Every row of a list as its adapter makes it (headers and footers included), scrolled or not. */
    static List<View> rows(ListView list) {
        List<View> out = new ArrayList<>();
        // getView is called with a null convertView for every position, so rows exist even where
        // the ListView has not laid them out; the indexes match the positions performItemClick
        // expects.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getView(i, null, list));
        return out;
    }

    static String text(View root, int id) {
        // The id must name a TextView under root; a missing id ends in a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> names(StandInBackend backend, int... ids) {
        List<String> out = new ArrayList<>();
        // Names come back in the order the ids are given.
        for (int id : ids) out.add(backend.state().station(id).name);
        return out;
    }

    /** MainActivity on the map tab with the stations downloaded. */
    private MainActivity openMain() {
        // The launch is followed to MainActivity, and the hidden progress layout is taken as the
        // sign that the stations have loaded.
        final MainActivity main = AppRunner.follow(AppRunner.launch(), MainActivity.class);
        AppRunner.waitUntil("the stations", () -> main.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        return main;
    }

    private static FragmentMap mapTab(MainActivity main) {
        // Null if the map tab has not been added under that tag.
        return (FragmentMap) main.getSupportFragmentManager().findFragmentByTag("tab_map");
    }

    /** The engine reports the camera settled at that zoom; the markers are drawn for it: one a station, or clusters. */
    private void settle(final FragmentMap map, final Engine engine, final float zoom) {
        // Calls the fragment's camera callback directly, as the engine would, always at the same
        // centre.
        map.onCameraChangeFinish(new CameraPosition(new LatLng(22.54, 114.05), zoom, 0, 0));
        AppRunner.waitUntil("the markers", () -> {
            List<Marker> markers = engine.markers();
            // An empty marker set does not count as clusters, so the wait cannot pass before
            // anything is drawn.
            boolean clusters = !markers.isEmpty();
            for (Marker m : markers) clusters &= m.getObject() instanceof MarkerCluster;
            // The private clustering flag must be false so a half-drawn set is not taken as final;
            // at ZOOM_LIMIT or above there must be exactly one marker per station.
            return !(Boolean) field(map, FragmentMap.class, "mFlagIsClustering")
                    && (zoom < FragmentMap.ZOOM_LIMIT ? clusters : markers.size() == backend.state().stations.size());
        });
    }

    /** A location fix handed to the fragment's listener, as the location client hands it. */
    private static void fix(FragmentMap map, double lat, double lng, String city, String address) throws Exception {
        // Error code 0 is the location client's success code, so the listener treats this as a
        // good fix.
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(0);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setCity(city);
        location.setAddress(address);
        ((AMapLocationListener) field(map, FragmentMap.class, "locationListener")).onLocationChanged(location);
        // Gives work the listener posts 100 ms to run before the caller asserts.
        AppRunner.runFor(100);
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Each call takes one intent off the shadow's queue, so calls must follow the order of the
        // clicks that started the screens.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        // Reads from the activity's own window, not from any dialog.
        return text(activity.getWindow().getDecorView(), id);
    }

    // ---- the jobs ----

    @Test
    public void aStationMarkerOpensItsPanelWhoseRowsOpenTheDetailTabsAndAClusterZoomsIn() {
        MainActivity main = openMain();
        FragmentMap map = mapTab(main);
        Engine engine = Engine.of(map);
        // Settling at ZOOM_LIMIT draws one marker per station, so the station can be found by its
        // title.
        settle(map, engine, FragmentMap.ZOOM_LIMIT);
        State.Station s = backend.state().station(102);

        // The click must report itself handled.
        assertTrue(map.onMarkerClick(engine.marker(s.name)));

        // the camera centres on the station and the panel shows it
        assertEquals(Engine.describe(CameraUpdateFactory.changeLatLng(new LatLng(s.lat, s.lng))), engine.lastMove());
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof DialogPointInfo && panel.isShowing());
        List<String> texts = AppRunner.texts(panel.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(s.name, s.address, "导航", "详情", "电桩", "评论")));
        int[] rows = {R.id.layout_detail, R.id.layout_pile, R.id.layout_comment};
        // Each row must open the detail screen for station 102, with the tab index equal to the
        // row's position.
        for (int index = 0; index < rows.length; index++) {
            panel.findViewById(rows[index]).performClick();
            Intent detail = next(main, ActivityPointDetail.class);
            assertEquals(102, detail.getIntExtra("Id", 0));
            assertEquals(index, detail.getIntExtra("point_detail_index", -1));
        }
        // Closing the panel lets the check after the cluster tap show that the tap opened no new
        // dialog.
        panel.dismiss();

        settle(map, engine, 10);
        // At zoom 10 settle ensures every marker is a cluster, so any one will do.
        Marker cluster = engine.markers().get(0);
        assertTrue(map.onMarkerClick(cluster));
        // the engine reports zoom 10: 10 + 3 is capped at 12, where single markers show
        assertEquals(Engine.describe(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), FragmentMap.ZOOM_LIMIT)), engine.lastMove());
        // A cluster tap only moves the camera: the latest dialog is still the station panel.
        assertEquals(panel, ShadowDialog.getLatestDialog());
    }

    @Test
    public void filterDialogRedrawsTheMarkersWithoutTheFilteredStations() {
        MainActivity main = openMain();
        FragmentMap map = mapTab(main);
        Engine engine = Engine.of(map);
        settle(map, engine, FragmentMap.ZOOM_LIMIT);

        main.findViewById(R.id.imagebutton_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogPointFilter && dialog.isShowing());
        dialog.findViewById(R.id.textview_isopen).performClick(); // open stations only: not 104
        dialog.findViewById(R.id.vendor_7).performClick();        // not 国网 (operator 8): not 102, 202
        assertEquals("国网", text(dialog.findViewById(R.id.vendor_7), R.id.textview_vendor));
        dialog.findViewById(R.id.textview_ok).performClick();

        // OK both applies the filter and closes the dialog.
        assertFalse(dialog.isShowing());
        final Set<String> expected = new HashSet<>(names(backend, 101, 103, 201));
        // Both the count and the title set are checked, since the set alone would hide duplicate
        // markers.
        AppRunner.waitUntil("the markers redrawn", () -> engine.markers().size() == 3 && engine.titles().equals(expected));
    }

    @Test
    public void buttonsShowWordsZoomRelocateAndOpenTheirScreens() throws Exception {
        MainActivity main = openMain();
        FragmentMap map = mapTab(main);
        Engine engine = Engine.of(map);
        List<String> texts = AppRunner.texts(main.getWindow().getDecorView());
        // containsAll ignores order and any other text on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("搜索充电站", "列表", "筛选", "附近", "定位", "放大", "缩小")));

        main.findViewById(R.id.imageview_zoom_in).performClick();
        // Each zoom button makes exactly one recorded camera move.
        assertEquals(Engine.describe(CameraUpdateFactory.zoomIn()), engine.lastMove());
        main.findViewById(R.id.imageview_zoom_out).performClick();
        assertEquals(Engine.describe(CameraUpdateFactory.zoomOut()), engine.lastMove());

        // re-locate waits for the next fix (the first fix also moves the camera and checks the city)
        app.setCurrentCityName("深圳");
        // The city is stored first, so the fix that follows has a city to be checked against.
        main.findViewById(R.id.imagebutton_location).performClick();
        // The progress layout doubles as the re-locate indicator until the next fix arrives.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_progress).getVisibility());
        assertEquals("正在重新定位", text(main, R.id.textview_loading));
        fix(map, 22.55, 114.06, "深圳市", "深圳市福田区");
        // Re-locating only recentres; unlike the first fix, it sets no zoom.
        assertEquals(Engine.describe(CameraUpdateFactory.changeLatLng(new LatLng(22.55, 114.06))), engine.lastMove());
        assertEquals(View.GONE, main.findViewById(R.id.layout_progress).getVisibility());
        // The fix's latitude is stored on the application.
        assertEquals(22.55, app.getLat(), 1e-9);
        assertEquals("当前位置 : 深圳市福田区", FragmentMap.locationAddress);
        assertEquals(null, ShadowDialog.getLatestDialog()); // same city: no prompt

        main.findViewById(R.id.image_coupon).performClick();
        next(main, ActivityCoupon.class);
        main.findViewById(R.id.fragmentmap_textview_search).performClick();
        next(main, ActivityKeyWordSearch.class);
        main.findViewById(R.id.imageview_list).performClick();
        // The plain list is started without key_model, while the nearby button sets it to 2.
        assertFalse(next(main, ActivityPointList.class).hasExtra("key_model"));
        main.findViewById(R.id.imagebutton_nearby).performClick();
        assertEquals(2, next(main, ActivityPointList.class).getIntExtra("key_model", 0));
    }

    @Test
    public void firstFixInAnotherCityAsksToSwitchAndTheCityListsChoiceIsStored() throws Exception {
        MainActivity main = openMain();
        FragmentMap map = mapTab(main);
        Engine engine = Engine.of(map);
        // The city shown before any fix has arrived.
        assertEquals("北京", text(main, R.id.textview_city));

        fix(map, 22.54, 114.05, "深圳市", "深圳市福田区福华三路");

        // The first fix both centres and zooms to ZOOM_LIMIT.
        assertEquals(Engine.describe(CameraUpdateFactory.newLatLngZoom(new LatLng(22.54, 114.05), FragmentMap.ZOOM_LIMIT)), engine.lastMove());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(prompt.getWindow().getDecorView()).contains("当前定位城市是 深圳市,选择的城市是 北京，是否需要切换？"));
        // android.R.id.button1 is the positive button of an AlertDialog.
        prompt.findViewById(android.R.id.button1).performClick();
        AppRunner.runFor(100);
        assertEquals("深圳市", app.getCurrentCityName());
        assertEquals("深圳市", text(main, R.id.textview_city));

        // a later fix asks no more
        fix(map, 23.1, 113.3, "广州市", "广州市海珠区");
        // A later fix in another city shows no new dialog, so the latest is still the first
        // prompt.
        assertEquals(prompt, ShadowDialog.getLatestDialog());

        main.findViewById(R.id.layout_city).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityCityList.class.getName(), started.intent.getComponent().getClassName());
        // The support library packs the fragment's index into the upper 16 bits of a fragment's
        // request code, so the mask keeps the fragment's own code.
        assertEquals(60002, started.requestCode & 0xffff); // the fragment's own request code
        assertEquals("深圳市", started.intent.getCharSequenceExtra("city").toString());

        // Built from the started intent, so the list sees the "city" extra the map tab passed.
        ActivityCityList cities = Robolectric.buildActivity(ActivityCityList.class, started.intent).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.listview_city);
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Clicks the row whose name matches, passing its position as both the position and the
            // id.
            if (text(rows.get(i), R.id.textview_city_name).equals("广州")) list.performItemClick(rows.get(i), i, i);
        }
        // Choosing a city finishes the list with RESULT_OK.
        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cities).getResultCode());

        // The result goes back to MainActivity, which hands it to the fragment that asked; the
        // stored city and the label then follow the choice.
        Shadows.shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Shadows.shadowOf(cities).getResultIntent());
        assertEquals("广州", app.getCurrentCityName());
        assertEquals("广州", text(main, R.id.textview_city));
    }

    @Test
    public void oneStationOnItsOwnMapShowsItsMarkerAndSharingItSaysNoWeChatOrQqIsInstalled() {
        State.Station s = backend.state().station(101);
        // a station as the app's beans read it from the server
        JsonPoint point = GsonUtils.toBean(JsonPoint.class, String.format(Locale.US,
                "{\"code\":0,\"id\":%d,\"name\":\"%s\",\"lat\":%f,\"lng\":%f,\"operatorId\":%d}", s.id, s.name, s.lat, s.lng, s.agentId));
        Intent intent = new Intent(app, ActivityCurrentPointInMap.class).putExtra(JsonPoint.KEY, point);
        // Resolving the intent proves the screen is registered in the manifest.
        assertNotNull("registered", app.getPackageManager().resolveActivity(intent, 0));

        ActivityCurrentPointInMap screen = Robolectric.buildActivity(ActivityCurrentPointInMap.class, intent).setup().get();

        // The marker already exists once setup returns, so the screen adds it during its own
        // start-up.
        Marker marker = Engine.of(screen).marker(s.name);
        assertEquals(s.lat, marker.getPosition().latitude, 1e-6);
        assertEquals(s.lng, marker.getPosition().longitude, 1e-6);

        OtherUtil.share(screen, s.id, s.name);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof DialogShare && share.isShowing());

        share.findViewById(R.id.share_wechat).performClick();
        share.findViewById(R.id.share_friends).performClick();
        // Each of the two WeChat targets shows one toast; only the latest toast's text is checked.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_qq).performClick();
        // The QQ target reports through an error callback, which shows its message as a toast.
        assertEquals("onError: 您还未安装QQ客户端，无法分享", ShadowToast.getTextOfLatestToast());
    }
}

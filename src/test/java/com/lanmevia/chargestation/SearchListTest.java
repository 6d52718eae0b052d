/*
 * Robolectric tests drive the keyword-search screen, with its favourite header and search history,
 * and the station list screen against the backend inherited from OnStandInBackend. Results are
 * read back from the views, from SearchHistoryDatabase and from the backend's request counts.
 * Private helpers open a screen from the map tab, read ListView rows, type and submit a keyword,
 * and open the list's dropdowns and filter panel. The tests chain these helpers in the order a
 * user would tap. Expected station lists are built from backend.state() by station id. Assertions
 * about the list wait on a condition instead of checking once, because results arrive after the
 * tap.
 */
package com.lanmevia.chargestation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.lanmevia.chargestation.activity.pile.ActivityKeyWordSearch;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.activity.pile.ActivityPointList;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.activity.user.ActivityMyFavorite;
import com.lanmevia.chargestation.amap.activity.GPSNaviActivityMap;
import com.lanmevia.chargestation.db.SearchHistoryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.backend.State;

import static com.lanmevia.chargestation.MapTabTest.rows;
import static com.lanmevia.chargestation.MapTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Keyword search with its history and favourite header; the station list; navigation. */
@RunWith(RobolectricTestRunner.class)
public class SearchListTest extends OnStandInBackend {

    /**
     * Path of the station-query endpoint; backend.requests(QUERY) proves how many searches
     * actually reached the server in a test.
     */
    private static final String QUERY = "/app/app/V1.0/getAppQueryStation";


    /**
     * Stores the running version code as the saved one before each test, so the saved and running
     * codes match when screens are launched.
     */
    @Before
    public void setUp() throws Exception {
        app.saveVersionCode(app.getApplicationVersionCode());
    }

    /** Follows the screen the map tab's button opens. */
    private <T extends Activity> T fromMap(int button, Class<T> screen) {
        // Launches the app and follows into MainActivity, clicks the given button there, then
        // follows into the expected screen. The result is typed to the class the caller passes.
        MainActivity main = AppRunner.follow(AppRunner.launch(), MainActivity.class);
        main.findViewById(button).performClick();
        return AppRunner.follow(main, screen);
    }

    private static ListView list(Activity a, int id) {
        // Unchecked cast: an id that is not on the screen yields null, and the failure shows up at
        // the first use.
        return (ListView) a.findViewById(id);
    }

    /** The station rows of the list, header left out. */
    private static List<View> stations(ActivityPointList screen) {
        // Row 0 of R.id.listview is a header, so subList(1, size) keeps only stations. The result
        // is a view backed by the rows list, and at least the header row must be present.
        List<View> rows = rows(list(screen, R.id.listview));
        return rows.subList(1, rows.size());
    }

    /** Waits until the list shows these stations in this order (loading, filtering and sorting run apart). */
    private static List<View> expect(final ActivityPointList screen, final List<String> names) {
        // Titles are compared in order, so the right stations in the wrong order keep the wait
        // going. The rows are read again afterwards so callers can tap the current views.
        AppRunner.waitUntil("the list " + names, () -> titles(stations(screen)).equals(names));
        return stations(screen);
    }

    private static List<String> titles(List<View> rows) {
        List<String> out = new ArrayList<>();
        // Titles carry a numeric prefix, so "3.Name" becomes "Name"; titles without the prefix
        // pass through unchanged because the pattern is anchored at the start.
        for (View row : rows) out.add(text(row, R.id.textview_title).replaceFirst("^\\d+\\.", ""));
        return out;
    }

    private List<String> names(int... ids) {
        // Delegates to MapTabTest.names with this test's backend, giving station names in the
        // order of the ids passed.
        return MapTabTest.names(backend, ids);
    }

    /** Opens a dropdown of the list's bar and picks an item, or taps views of the filter panel. */
    private static View popup(ActivityPointList screen, int tab) {
        screen.findViewById(tab).performClick();
        // Takes the most recent PopupWindow from the application shadow. The assertTrue makes a
        // tab that opens nothing fail here, not at a later lookup.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void pick(ActivityPointList screen, int tab, int position) {
        ListView items = (ListView) popup(screen, tab).findViewById(R.id.listview);
        // The position is passed as view position and as id, so the handler sees matching values.
        // For example, pick(list, R.id.layout_order, 2) clicks the third dropdown row.
        items.performItemClick(rows(items).get(position), position, position);
    }

    private void search(ActivityKeyWordSearch screen, String keyword) {
        EditText box = (EditText) screen.findViewById(R.id.edittext_search);
        box.setText(keyword);
        // Fires the IME search action on the box itself, as the keyboard's search key would, so no
        // button is involved.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static View header(ActivityKeyWordSearch screen) {
        // The search list holds the favourite header at row 0, history entries after it, and the
        // footer with "more" and clear as the last row.
        return rows(list(screen, R.id.searchlist)).get(0);
    }

    private static View footer(ActivityKeyWordSearch screen) {
        List<View> rows = rows(list(screen, R.id.searchlist));
        return rows.get(rows.size() - 1);
    }

    private static List<String> history(ActivityKeyWordSearch screen) {
        List<String> out = new ArrayList<>();
        // Only rows that contain the keyword TextView are collected, which skips the header and
        // the footer and keeps the screen's top-to-bottom order.
        for (View row : rows(list(screen, R.id.searchlist))) {
            if (row.findViewById(R.id.textview_search_item_keyword) != null) out.add(text(row, R.id.textview_search_item_keyword));
        }
        return out;
    }

    private List<String> storedHistory() {
        List<String> out = new ArrayList<>();
        // Reads the stored keywords straight from the database, independent of the screen, so each
        // test can check what is shown and what is kept separately.
        for (SearchHistoryDatabase.KeywordItem item : new SearchHistoryDatabase(app).select(1, 100)) out.add(item.keyword);
        return out;
    }

    // ---- keyword search ----

    @Test
    public void searchFromTheMapKeepsTheKeywordAndListsTheMatchingStationsOfTheCity() {
        // The favourite header only lists favourites for a logged-in user, and the city is set
        // before the search screen is opened.
        AppRunner.logIn("13800138000", "123456");
        app.setCurrentCityName("深圳");
        ActivityKeyWordSearch search = fromMap(R.id.fragmentmap_textview_search, ActivityKeyWordSearch.class);
        final View header = header(search);
        AppRunner.waitUntil("the favourite header", () -> AppRunner.texts(header).contains("查看全部2个收藏"));
        assertTrue(AppRunner.texts(header).contains(backend.state().station(101).name));

        search(search, "福田");

        // A submitted keyword appears at once in the visible history and in the database.
        assertEquals(Arrays.asList("福田"), history(search));
        assertEquals(Arrays.asList("福田"), storedHistory());
        ActivityPointList list = AppRunner.follow(search, ActivityPointList.class);
        // key_model 1 is the extra that marks a keyword search; the history rerun below expects
        // the same value.
        assertEquals(1, list.getIntent().getIntExtra("key_model", 0));
        expect(list, names(102));
        // The keyword box is reached through the root view of layout_pop_parent, not through the
        // activity.
        assertEquals("福田", text(list.findViewById(R.id.layout_pop_parent).getRootView(), R.id.textview_search));
        // Exactly one query shows that opening the list did not trigger a second search.
        assertEquals(1, backend.requests(QUERY));
    }

    @Test
    public void historyPagesRerunsDeletesOneAndClears() {
        SearchHistoryDatabase db = new SearchHistoryDatabase(app);
        // Six keywords are inserted oldest first. The screen shows the five newest, newest first,
        // so 宝安 stays hidden until "more" is tapped.
        for (String k : new String[]{"宝安", "龙岗", "南山", "广州塔", "天河", "福田"}) db.insert(k);
        ActivityKeyWordSearch search = Robolectric.buildActivity(ActivityKeyWordSearch.class).setup().get();
        assertEquals(Arrays.asList("福田", "天河", "广州塔", "南山", "龙岗"), history(search));

        View more = footer(search).findViewById(R.id.layout_search_more);
        more.performClick();
        assertEquals(6, history(search).size());
        // Once every entry is shown, the "more" link hides itself.
        assertEquals(View.GONE, more.getVisibility());

        // These rows are captured before any change; index 0 is the header, so index 2 is 天河 and
        // index 3 is 广州塔.
        List<View> rows = rows(list(search, R.id.searchlist));
        rows.get(2).performClick(); // 天河, after the header
        Intent rerun = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityPointList.class.getName(), rerun.getComponent().getClassName());
        assertEquals(1, rerun.getIntExtra("key_model", 0));
        assertEquals("天河", rerun.getStringExtra("key_keyword"));

        rows.get(3).findViewById(R.id.imageview_search_item_delete).performClick(); // 广州塔
        assertEquals(Arrays.asList("福田", "天河", "南山", "龙岗", "宝安"), history(search));
        // Deleting one row removes it from both the screen and the database, and the other entries
        // keep their order.
        assertEquals(Arrays.asList("福田", "天河", "南山", "龙岗", "宝安"), storedHistory());

        footer(search).findViewById(R.id.textview_search_clean).performClick();
        assertEquals(Collections.emptyList(), history(search));
        assertEquals(Collections.emptyList(), storedHistory());
    }

    @Test
    public void favouriteHeaderOpensTheFavouritesOrAsksToLogInAndThenShowsThem() {
        // No login happens in this test, so the header offers the login prompt instead of
        // favourites.
        ActivityKeyWordSearch search = Robolectric.buildActivity(ActivityKeyWordSearch.class).setup().get();
        final View header = header(search);
        final View tip = header.findViewById(R.id.textview_tip);
        AppRunner.waitUntil("the login prompt", () -> tip.getVisibility() == View.VISIBLE);
        assertEquals("还没登录，马上登录", text(header, R.id.textview_tip));

        tip.performClick();
        // Login is started for result with request code 50001. The test builds ActivityLogin from
        // that intent, logs in, waits for it to finish, and passes its result code back to the
        // search screen with null data.
        ShadowActivity.IntentForResult login = Shadows.shadowOf(search).getNextStartedActivityForResult();
        assertEquals(50001, login.requestCode);
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class, login.intent).setup().get();
        ((EditText) screen.findViewById(R.id.login_username)).setText("13800138000");
        ((EditText) screen.findViewById(R.id.login_password)).setText("123456");
        screen.findViewById(R.id.login).performClick();
        AppRunner.waitUntil("the login", screen::isFinishing);
        Shadows.shadowOf(search).receiveResult(login.intent, Shadows.shadowOf(screen).getResultCode(), null);

        // After the result arrives, the header switches to the collection layout without reopening
        // the screen.
        AppRunner.waitUntil("the favourites", () -> header.findViewById(R.id.layout_collection).getVisibility() == View.VISIBLE);
        assertEquals("查看全部2个收藏", text(header, R.id.textview_my_colletion));
        header.findViewById(R.id.textview_my_colletion).performClick();
        assertEquals(ActivityMyFavorite.class.getName(), Shadows.shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.layout_collection_1).performClick();
        Intent first = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityPointDetail.class.getName(), first.getComponent().getClassName());
        // The first favourite tile opens the detail screen with the id of the user's first
        // favourite.
        assertEquals(backend.user("13800138000").favorites.get(0).intValue(), first.getIntExtra("Id", 0));
    }

    @Test
    public void searchRulesTheCityAndARefusedToken() {
        // a user without favourites; a token the server no longer knows is refused: log in again
        AppRunner.logIn("13912345678", "abc12345");
        ActivityKeyWordSearch search = Robolectric.buildActivity(ActivityKeyWordSearch.class).setup().get();
        final View tip = header(search).findViewById(R.id.textview_tip);
        AppRunner.waitUntil("the header", () -> tip.getVisibility() == View.VISIBLE);
        assertEquals("当前没有收藏，赶紧去收藏吧！", text(header(search), R.id.textview_tip));
        // Clears every server session while holding the state's lock, so the clear does not
        // interleave with other code that synchronizes on the same object.
        synchronized (backend.state()) {
            backend.state().sessions.clear();
        }
        // A fresh search screen sends the same stored token, which is now refused, and so shows
        // the login prompt.
        ActivityKeyWordSearch again = Robolectric.buildActivity(ActivityKeyWordSearch.class).setup().get();
        final View refused = header(again).findViewById(R.id.textview_tip);
        AppRunner.waitUntil("the refusal", () -> refused.getVisibility() == View.VISIBLE);
        assertEquals("还没登录，马上登录", text(header(again), R.id.textview_tip));

        // empty or over 20 characters: nothing is kept or searched
        search(search, "");
        search(search, "深圳市南山区高新南十道深圳湾科技生态园地下"); // 21
        // Neither the empty keyword nor the 21-character keyword starts a screen or stores
        // history.
        assertNull(Shadows.shadowOf(search).getNextStartedActivity());
        assertEquals(Collections.emptyList(), storedHistory());

        // an empty keyword reaching the list searches nothing and leaves no loading dialog up
        Intent empty = new Intent(app, ActivityPointList.class).putExtra("key_model", 1).putExtra("key_keyword", "");
        Robolectric.buildActivity(ActivityPointList.class, empty).setup();
        // Built directly with an empty keyword, the list must not leave a showing dialog behind.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the city goes with the keyword: 福田 is not in 北京
        Intent other = new Intent(app, ActivityPointList.class).putExtra("key_model", 1).putExtra("key_keyword", "福田");
        final ActivityPointList list = Robolectric.buildActivity(ActivityPointList.class, other).setup().get();
        AppRunner.waitUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tj_data_view).getVisibility());
        assertEquals(Collections.emptyList(), stations(list));
        // The count of 1 also proves that the empty-keyword list sent no query.
        assertEquals(1, backend.requests(QUERY));
    }

    // ---- the station list ----

    @Test
    public void listOfAllStationsFiltersSortsAndOpensAStation() {
        // Distances are measured from station 102's own coordinates, which is why 102 comes first
        // at 0 km.
        State.Station here = backend.state().station(102);
        app.setLocation(here.lat, here.lng);
        ActivityPointList list = fromMap(R.id.imageview_list, ActivityPointList.class);
        expect(list, names(102, 101, 103, 104, 201, 202)); // nearest first: 0, 10.6, 18, 29, 98, 100 km

        // each sort starts from the server's order: 101 102 103 104 201 202
        pick(list, R.id.layout_order, 1); // idle guns first: 3 3 2 1 3 2
        // Ties keep the server's order. Idle counts 3,3,2,1,3,2 give 101, 102, 201 (threes), then
        // 103, 202 (twos), then 104.
        expect(list, names(101, 102, 201, 103, 202, 104));
        pick(list, R.id.layout_order, 2); // rating first: 4.5, none, 3.0, none, 5.0, none
        // Rated stations come first: 201 at 5.0, 101 at 4.5, 103 at 3.0. The unrated 102, 104 and
        // 202 follow in server order.
        List<View> rows = expect(list, names(201, 101, 103, 102, 104, 202));
        assertEquals(5f, ((RatingBar) rows.get(0).findViewById(R.id.ratingbar_point)).getRating(), 0.01f);

        pick(list, R.id.layout_area, 3); // within 30 km
        // The area filter keeps the rating order. 104 at 29 km stays, while 201 and 202 at 98 and
        // 100 km drop out.
        expect(list, names(101, 103, 102, 104));

        // the filter panel: open only (not 104), no super-fast piles (not 101, 103)
        View panel = popup(list, R.id.layout_other);
        panel.findViewById(R.id.textview_isopen).performClick();
        panel.findViewById(R.id.textview_speed_3).performClick();
        panel.findViewById(R.id.textview_ok).performClick();
        rows = expect(list, names(102));

        rows.get(0).findViewById(R.id.layout_detail).performClick();
        ShadowActivity.IntentForResult detail = Shadows.shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ActivityPointDetail.class.getName(), detail.intent.getComponent().getClassName());
        // The detail screen is started for result with request code 60001, carrying the id of
        // station 102.
        assertEquals(60001, detail.requestCode);
        assertEquals(here.id, detail.intent.getIntExtra("Id", 0));
    }

    @Test
    public void nearbyListsTheStationsWithinOneKilometreAndNavigatesToOne() {
        State.Station near = backend.state().station(101);
        // An offset of 0.005 degrees of latitude is about 0.56 km (0.005 × ~111 km). This keeps
        // station 101 inside the one-kilometre radius while 102 and the rest fall outside.
        app.setLocation(near.lat + 0.005, near.lng);
        ActivityPointList list = fromMap(R.id.imagebutton_nearby, ActivityPointList.class);
        List<View> rows = expect(list, names(101));

        rows.get(0).findViewById(R.id.layout_navi).performClick();

        GPSNaviActivityMap navi = AppRunner.follow(list, GPSNaviActivityMap.class);
        // Navigation starts at the user's position and stops at the station. The engine's end
        // marker sits on the station's latitude.
        assertEquals(near.lat + 0.005, navi.getIntent().getDoubleExtra("naviStartLat", 0), 1e-9);
        assertEquals(near.lng, navi.getIntent().getDoubleExtra("naviStartLng", 0), 1e-9);
        assertEquals(near.lat, navi.getIntent().getDoubleExtra("naviStopLat", 0), 1e-9);
        assertEquals(near.lng, navi.getIntent().getDoubleExtra("naviStopLng", 0), 1e-9);
        assertEquals(near.lat, MapTabTest.Engine.of(navi).marker("终点").getPosition().latitude, 1e-9);
    }
}

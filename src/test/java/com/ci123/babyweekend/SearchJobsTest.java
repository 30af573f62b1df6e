/*
 * Robolectric tests that drive the search, listing, mall, show, institution and store-picker
 * screens against a server that TestApp starts for each test. setUp stores the city code and
 * coordinates in SPUtils before any activity starts, and tearDown stops the server, so every test
 * begins from the same stored state. Each test starts an activity with an intent and calls
 * TestApp.settle with a condition before it asserts. It then reads the intent the screen tried to
 * start through the shadow, and sometimes starts that next activity with it to follow the flow one
 * screen further. The helpers at the bottom read, find and click inside ListView rows by having
 * the adapter bind each position afresh.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ci123.babyweekend.TestApp.settle;
import static com.ci123.babyweekend.TestApp.start;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.amusementpark.AmusementParkActivity;
import com.ci123.babyweekend.performance.PerformanceActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.tenant.TenantHomeActivity;
import com.ci123.babyweekend.tenant.TenantStoreActivity;
import com.ci123.babyweekend.util.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search and listings, each started with the intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Application context, used for SPUtils reads and writes and to build every intent, so the
     * tests and the screens share one preference store.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Runs before the SPUtils writes below, so the server is up before anything can start an
        // activity.
        TestApp.startServer("search");
        ctx = RuntimeEnvironment.getApplication();
        // what the home screen stores once it has the city and the location (Nanjing, Qinhuai)
        SPUtils.putString(ctx, "home_city_code", "40000");
        // Coordinates are stored as strings, like the city code.
        SPUtils.putString(ctx, "cur_lat", "32.06");
        SPUtils.putString(ctx, "cur_lng", "118.79");
    }

    @After
    public void tearDown() {
        // Stopping the server after every test lets the next setUp start it again from scratch.
        TestApp.stopServer();
    }


    /** The texts of the TextViews under v, depth first. */
    private static List<String> texts(View v) {
        // Collects depth first: a view's own text comes before the texts of its children, in child
        // order.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of the list's rows (headers included), each row bound by its adapter. */
    private static List<String> rows(ListView list) {
        // ListView.getAdapter returns the wrapping adapter once headers or footers are added, so
        // positions and counts here include them.
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Passing a null convertView makes the adapter build and bind a new row, so what is
            // read is the row as bound now and not a recycled view.
            out.addAll(texts(a.getView(i, null, list)));
        }
        return out;
    }

    private static JSONObject item(ListView list, int pos) {
        // Callers pass positions offset by the header count, so the cast is only applied to data
        // rows.
        return (JSONObject) list.getAdapter().getItem(pos);
    }

    // ---- Search from the home search box ----

    @Test
    public void searchShowsHotWordsGuessesAndResultsAndKeepsHistory() {
        // A bare intent with no extras, which is how the home search box opens the screen.
        SearchListActivity a = start(SearchListActivity.class, new Intent(ctx, SearchListActivity.class));
        RecyclerView hotList = a.findViewById(R.id.search_recyclerView);
        // Hot words live in a separate RecyclerView; three items means that answer has arrived.
        settle(() -> hotList.getAdapter().getItemCount() == 3);

        ((EditText) a.findViewById(R.id.et_search)).setText("欢乐谷");
        // Only setText is called here, with no editor action, so the guess rows come from typing
        // alone.
        ListView list = a.findViewById(R.id.lv_act_list);
        settle(() -> rows(list).contains("欢乐谷亲子乐园"));
        assertTrue(rows(list).contains("欢乐谷畅玩票"));

        // a guess is tapped: its activity is found under its store, and the keyword is remembered
        click(list, "欢乐谷畅玩票");
        // The sold count only appears on result rows, which shows the tapped guess ran a full
        // search.
        settle(() -> rows(list).contains("已售300"));
        assertTrue(rows(list).contains("欢乐谷亲子乐园"));
        // The tapped keyword is stored in search_hisroy_sp as the whole value, since the history
        // started empty.
        assertEquals("欢乐谷畅玩票", SPUtils.getString(ctx, "search_hisroy_sp", ""));
        // This second click lands on the result row, which now shows the same title as the guess
        // did.
        click(list, "欢乐谷畅玩票");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // act_id travels as a String extra here, while the store screens below read store_id as an
        // int.
        assertEquals("311", next.getStringExtra("act_id"));
    }

    @Test
    public void aKeywordWithoutHitsShowsTheNearestStoresInstead() {
        SearchListActivity a = start(SearchListActivity.class, new Intent(ctx, SearchListActivity.class));
        EditText box = a.findViewById(R.id.et_search);
        box.setText("火星");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = a.findViewById(R.id.lv_act_list);
        // Waits for at least one data row, meaning an adapter count above headers plus footers.
        settle(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row is a store, id 211, and not an activity, because the keyword matches
        // nothing.
        assertEquals("211", item(list, list.getHeaderViewsCount()).optString("id"));
        assertTrue(rows(list).contains("欢乐谷亲子乐园"));
    }

    @Test
    public void historyCanBeClearedAndAMallHotWordOpensTheMall() {
        // History is seeded as a comma-separated value before the screen starts, so the screen
        // reads it on open.
        SPUtils.putString(ctx, "search_hisroy_sp", "陶艺,蹦床");
        SearchListActivity a = start(SearchListActivity.class, new Intent(ctx, SearchListActivity.class));
        ListView list = a.findViewById(R.id.lv_act_list);
        settle(() -> rows(list).contains("德基亲子广场"));
        assertTrue(rows(list).contains("蹦床"));
        click(list, "德基亲子广场");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MallDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra("mall_id"));

        // The clear icon lives inside one of the list's rows, so it is reached through find and
        // not through the activity.
        find(list, R.id.icon_clear).performClick();
        // The default "x" makes the check fail if the key is simply missing; the screen must write
        // an empty string.
        assertEquals("", SPUtils.getString(ctx, "search_hisroy_sp", "x"));
        assertFalse(rows(list).contains("蹦床"));

        // with nothing typed, 取消 leaves the screen
        TextView cancel = a.findViewById(R.id.tv_search_btn);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        // Finishing is checked with settle, since the screen may not finish in the same step as
        // the click.
        settle(a::isFinishing);
    }

    // ---- A mall found by search, and its stores ----

    @Test
    public void aMallFoundBySearchShowsItsStores() {
        SearchListActivity s = start(SearchListActivity.class, new Intent(ctx, SearchListActivity.class));
        EditText box = s.findViewById(R.id.et_search);
        // the screen puts the cursor in the box shortly after it opens; the user types after that
        settle(box::isFocused);
        box.setText("德基");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = s.findViewById(R.id.lv_act_list);
        // This text belongs to the mall row of the results, so its presence means the mall answer
        // is shown.
        settle(() -> rows(results).contains("2家亲子门店"));
        click(results, "德基亲子广场");
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(MallDetailActivity.class.getName(), next.getComponent().getClassName());

        // The intent captured from the search screen is reused as is, so any extras it carries
        // reach the mall screen.
        MallDetailActivity a = start(MallDetailActivity.class, next);
        ListView list = a.findViewById(R.id.mall_list);
        // the list gets its adapter with the first answer
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
        List<String> shown = rows(list);
        assertTrue(shown.toString(), shown.contains("德基亲子广场"));
        assertTrue(shown.contains("欢乐谷亲子乐园"));
        assertTrue(shown.contains("小手陶艺工坊"));
        // A store that belongs to no store of this mall must not be listed.
        assertFalse(shown.contains("蹦蹦星球蹦床馆"));
        // Position 2 counts the header rows too; with a null view and id 2 the item listener alone
        // decides the target.
        list.performItemClick(null, 2, 2);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        // store_id is read as an int; 0 would mean the extra was missing or had another type.
        assertEquals(211, next.getIntExtra("store_id", 0));
    }

    // ---- Amusement parks (and handcraft) from the home categories ----

    @Test
    public void amusementParksListNearestFirstAndSearchWithinThem() {
        AmusementParkActivity a = start(AmusementParkActivity.class,
                new Intent(ctx, AmusementParkActivity.class).putExtra("cate_id", 3));
        ListView list = a.findViewById(R.id.list_view);
        // Exactly two data rows, which lets the order check below rely on no further rows
        // arriving.
        settle(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
        int h = list.getHeaderViewsCount();
        // The nearest park comes first, judged against the coordinates stored in setUp.
        assertEquals("欢乐谷亲子乐园", item(list, h).optString("title"));
        assertEquals("蹦蹦星球蹦床馆", item(list, h + 1).optString("title"));
        assertTrue(rows(list).contains("德基亲子广场"));

        TextView search = a.findViewById(R.id.btn_search);
        assertEquals("搜索游乐场", search.getText().toString());
        search.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The search button passes type 2 and forwards the cate_id it was started with, here 3.
        assertEquals(2, next.getIntExtra("type", 0));
        assertEquals(3, next.getIntExtra("cate_id", 0));

        // Started with the captured intent, so the search stays within this category.
        SearchListActivity s = start(SearchListActivity.class, next);
        ListView results = s.findViewById(R.id.lv_act_list);
        settle(() -> rows(results).contains("蹦床"));
        click(results, "蹦床");
        settle(() -> rows(results).contains("蹦蹦星球蹦床馆"));
        // After picking the history keyword, only the matching park remains in the results.
        assertFalse(rows(results).contains("欢乐谷亲子乐园"));
    }

    @Test
    public void aCityWithoutVenuesSaysSo() {
        // Overrides the city stored in setUp before the screen starts, so this screen reads this
        // code.
        SPUtils.putString(ctx, "home_city_code", "1100");
        AmusementParkActivity a = start(AmusementParkActivity.class,
                new Intent(ctx, AmusementParkActivity.class).putExtra("cate_id", 2));
        // The button label follows cate_id: 2 here gives a different label from 3 in the test
        // above.
        assertEquals("搜索手工", ((TextView) a.findViewById(R.id.btn_search)).getText().toString());
        // An empty answer is reported by a toast, so the test waits on the latest toast text.
        settle(() -> "暂无相应数据哦~".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = a.findViewById(R.id.list_view);
        // Nothing but headers and footers remain, meaning no data row was added.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
    }

    @Test
    public void theParkPageShowsBannerCategoriesAndStores() {
        StoreListActivity a = start(StoreListActivity.class, new Intent(ctx, StoreListActivity.class).putExtra("cate_id", 3));
        ListView list = a.findViewById(R.id.list_view);
        settle(() -> rows(list).contains("室内乐园"));
        // The banner is found inside a header row and must be visible once the categories have
        // arrived.
        assertEquals(View.VISIBLE, find(list, R.id.store_banner_312).getVisibility());
        List<String> shown = rows(list);
        assertTrue(shown.toString(), shown.contains("户外拓展"));
        assertTrue(shown.contains("欢乐谷畅玩票"));
        assertTrue(shown.contains("蹦蹦星球蹦床馆"));
        // A ticket row opens its store screen with the store's int id.
        click(list, "欢乐谷畅玩票");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(211, next.getIntExtra("store_id", 0));
        click(list, "室内乐园");
        next = shadowOf(a).getNextStartedActivity();
        // A category entry opens a web page; the url extra is passed through unchanged.
        assertEquals("http://www.family-outings.example/weekend/view/indoor.php", next.getStringExtra("url"));
    }

    // ---- Shows by date, the nearby ones first ----

    @Test
    public void showsAreListedByDateWithNearbyOnesFirstAndEndedOnesLast() {
        PerformanceActivity a = start(PerformanceActivity.class,
                new Intent(ctx, PerformanceActivity.class).putExtra("cate_title", "儿童剧"));
        ListView list = a.findViewById(R.id.list_view);
        // Waits for at least five data rows; more would not break the position checks below.
        settle(() -> list.getAdapter().getCount() >= list.getHeaderViewsCount() + 5);
        int h = list.getHeaderViewsCount();
        assertEquals("儿童剧", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("321", item(list, h).optString("act_id"));
        // nearby is kept as the string "1", so it is compared as text.
        assertEquals("1", item(list, h).optString("nearby"));
        assertEquals("322", item(list, h + 1).optString("act_id"));
        assertEquals("323", item(list, h + 2).optString("act_id"));
        // The fourth row is checked by its info text and not by an act_id.
        assertEquals("本地儿童剧，购票后凭码入场", item(list, h + 3).optString("info"));
        assertEquals("324", item(list, h + 4).optString("act_id"));
        // The ended show sits last and carries is_over as 1.
        assertEquals(1, item(list, h + 4).optInt("is_over"));
        // The click goes to the item_box inside the row, since that view holds the listener.
        row(list, "儿童剧《三只小猪》").findViewById(R.id.item_box).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("322", next.getStringExtra("act_id"));
    }

    // ---- Early-education institutions ----

    @Test
    public void institutionsHomeShowsCategoriesTeachersAndListAndFiltersByCategory() {
        TenantHomeActivity a = start(TenantHomeActivity.class, new Intent(ctx, TenantHomeActivity.class));
        ListView list = a.findViewById(R.id.list_view);
        // Row count alone could pass before the header answers arrive, so both conditions are
        // waited on.
        settle(() -> list.getAdapter().getCount() >= list.getHeaderViewsCount() + 2 && rows(list).containsAll(Arrays.asList("早教", "好老师"))); // three answers: categories, teachers, list
        int h = list.getHeaderViewsCount();
        assertEquals("贝贝早教中心", item(list, h).optString("title"));
        assertEquals("音乐树早教", item(list, h + 1).optString("title"));
        List<String> shown = rows(list);
        assertTrue(shown.toString(), shown.contains("好老师"));
        assertTrue(shown.contains("感统"));
        assertEquals(View.VISIBLE, find(list, R.id.tenant_banner_view_pager).getVisibility());

        // tapping the first institution opens its page
        list.performItemClick(list.getAdapter().getView(h, null, list), h, list.getItemIdAtPosition(h));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertNotNull("the tap opened nothing", detail);
        assertEquals(TenantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("214", detail.getStringExtra("store_id"));

        // the first page of the category pager
        ViewPager pager = (ViewPager) find(list, R.id.tenant_item_pager);
        // once the header shows, the pager has already added its current (first) page
        View firstPage = pager.getChildCount() > 0 ? pager.getChildAt(0) : (View) pager.getAdapter().instantiateItem(pager, 0);
        // Tapping a category on that page opens the store list filtered to it.
        clickable(firstPage, "音乐").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TenantStoreActivity.class.getName(), next.getComponent().getClassName());
        TenantStoreActivity t = start(TenantStoreActivity.class, next);
        ListView stores = t.findViewById(R.id.list_view);
        // At least one data row means the filtered answer has arrived.
        settle(() -> stores.getAdapter().getCount() > stores.getHeaderViewsCount() + stores.getFooterViewsCount());
        List<String> found = rows(stores);
        assertTrue(found.toString(), found.contains("音乐树早教"));
        assertFalse(found.contains("贝贝早教中心"));

        a.findViewById(R.id.btn_search).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());
        // The institution screen searches with cate_id 7.
        assertEquals(7, next.getIntExtra("cate_id", 0));
    }

    // ---- Pick a store for a post, a review or a web page ----

    @Test
    public void aStoreIsPickedFromASearchAndReturned() {
        // as the web page's bridge opens it: no activity, institutions only
        StoreSearchList a = start(StoreSearchList.class,
                new Intent(ctx, StoreSearchList.class).putExtra("key_act_id", "").putExtra("cate_id", "7"));
        RecyclerView list = a.findViewById(R.id.search_list);
        settle(() -> list.getAdapter().getItemCount() == 2);
        ((EditText) a.findViewById(R.id.keyword)).setText("音乐");
        // Typing filters the list in place; one item left means only one institution matches.
        settle(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView only creates its child views during layout, so without this measure and
        // layout getChildAt(0) would have nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("音乐树早教", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        // The result code is 1, which differs from Activity.RESULT_OK (-1), so callers must check
        // for 1.
        assertEquals(1, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(215, result.getIntExtra("id", 0));
        assertEquals("建邺区", result.getStringExtra("area"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void thePickerForAPostOffersTheStoresOfItsActivity() {
        // With an activity id the picker offers only that activity's stores.
        StoreSearchList a = start(StoreSearchList.class, new Intent(ctx, StoreSearchList.class).putExtra("key_act_id", "312"));
        RecyclerView list = a.findViewById(R.id.search_list);
        settle(() -> list.getAdapter().getItemCount() == 1);
        ((EditText) a.findViewById(R.id.keyword)).setText("蹦床");
        // A keyword matching none of the activity's stores leaves zero items.
        settle(() -> list.getAdapter().getItemCount() == 0);
    }

    /** Clicks the innermost clickable view of the list's rows that shows the text. */
    private static void click(ListView list, String text) {
        // Rows are tried in adapter order and the first match is clicked, so a text shown in two
        // rows hits the earlier one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = clickable(list.getAdapter().getView(i, null, list), text);
            if (v != null) {
                v.performClick();
                return;
            }
        }
        // Failing here names the text, instead of a later assertion failing for an unclear reason.
        throw new AssertionError("nothing to click shows " + text);
    }

    /** The row of the list that shows the text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The view with this id in the list's rows. */
    private static View find(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // findViewById also checks the row itself, so a row whose own id matches is returned.
            View v = list.getAdapter().getView(i, null, list).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + id);
    }

    /**
     * Returns the deepest view that has a click listener and whose subtree shows the text, or null
     * when there is none.
     */
    private static View clickable(View v, String text) {
        // Subtrees that do not show the text are skipped at once, so a listener on an unrelated
        // sibling is never chosen.
        if (!texts(v).contains(text)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i), text);
                if (c != null) {
                    return c;
                }
            }
        }
        // When no child qualifies, the view itself is used if it has a listener; a row with a
        // listener around a plain TextView returns the row.
        return v.hasOnClickListeners() ? v : null;
    }
}

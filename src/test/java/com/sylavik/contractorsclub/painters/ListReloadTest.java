/*
 * Puts every home screen's list tabs through a refused reload and through the screen being
 * destroyed while loads are in flight, and tests the dealer search filter's two halves separately.
 * homes() seeds the users and describes each home as a flat row, open() signs in and starts that
 * home, and tab() picks one tab's fragment by its offset in the row. allReplies reaches into the
 * networking library's request executor, so a test can wait until every reply has arrived and been
 * run on the main looper.
 */
package com.sylavik.contractorsclub.painters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.ListView;

import com.androidnetworking.internal.ANRequestQueue;
import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AdminHomeActivity;
import com.sylavik.contractorsclub.activities.AreaManagerHomeActivity;
import com.sylavik.contractorsclub.activities.DealerHome;
import com.sylavik.contractorsclub.activities.ExecutiveHomeActivity;
import com.sylavik.contractorsclub.activities.PainterHomeActivity;
import com.sylavik.contractorsclub.activities.ZonalAreaManager;
import com.sylavik.contractorsclub.activities.ZonalAreaSalesHome;
import com.sylavik.contractorsclub.activities.ZonalManagerHomeActivity;
import com.sylavik.contractorsclub.adapters.SearchAutoCompleteAdapter;
import com.sylavik.contractorsclub.fragments.AdminZonalFragment;
import com.sylavik.contractorsclub.fragments.AreaPaintersFragment;
import com.sylavik.contractorsclub.fragments.AreaProjectsFragment;
import com.sylavik.contractorsclub.fragments.AreaSalesFragment;
import com.sylavik.contractorsclub.fragments.DealerPaintersFragment;
import com.sylavik.contractorsclub.fragments.DealersFragment;
import com.sylavik.contractorsclub.fragments.PainterProjectsFragment;
import com.sylavik.contractorsclub.fragments.PaintersFragment;
import com.sylavik.contractorsclub.fragments.PaintersFragment2;
import com.sylavik.contractorsclub.fragments.ProjectsFragment;
import com.sylavik.contractorsclub.fragments.ProjectsFragment2;
import com.sylavik.contractorsclub.fragments.ZonalAreaFragment;
import com.sylavik.contractorsclub.fragments.ZonalAreaPaintersFragment;
import com.sylavik.contractorsclub.fragments.ZonalAreaProjectsFragment;
import com.sylavik.contractorsclub.fragments.ZonalAreaSalesFragment;
import com.sylavik.contractorsclub.models.OtherDealerData;
import com.sylavik.contractorsclub.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static com.sylavik.contractorsclub.painters.PainterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The painters, dealers, projects and people lists when a reload fails or the screen goes away
 * while one runs, and the dealer search's filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ListReloadTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Each home with lists: who signs in, the home's intent, then its tabs and the list each shows. */
    private static List<Object[]> homes() {
        // Each row holds the user, the intent, and then pairs of tab id and fragment class from
        // index 2 on; the tests step through the pairs two at a time, so a row must have an even
        // length.
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Ravi Kumar");
        JsonObject dealer = member("2", executive, "Shree Paints");
        // The project is seeded for the painter so the project lists have a row to show; the
        // executive, painter, dealer and project are seeded anew on every call to homes().
        project(executive, painter, "Lake View");
        JsonObject zonal = store().userByName("ZM001");
        return Arrays.asList(
                new Object[] {store().userByName("ADMIN"), new Intent(app(), AdminHomeActivity.class),
                        R.id.tab_contractor, AdminZonalFragment.class},
                new Object[] {zonal, new Intent(app(), ZonalManagerHomeActivity.class), R.id.tab_contractor, ZonalAreaFragment.class},
                new Object[] {store().userByName("AM001"), new Intent(app(), AreaManagerHomeActivity.class),
                        R.id.tab_area_sales, AreaSalesFragment.class, R.id.tab_area_projects, AreaProjectsFragment.class,
                        R.id.tab_area_painters, AreaPaintersFragment.class},
                new Object[] {executive, new Intent(app(), ExecutiveHomeActivity.class), R.id.tab_projects, ProjectsFragment.class,
                        R.id.tab_painters, PaintersFragment.class, R.id.tab_dealers, DealersFragment.class},
                new Object[] {zonal, new Intent(app(), ZonalAreaSalesHome.class).putExtra("employeeId", Store.text(executive, "id")),
                        R.id.tab_projects, ProjectsFragment2.class, R.id.tab_painters, PaintersFragment2.class},
                new Object[] {zonal, new Intent(app(), ZonalAreaManager.class).putExtra("areaManagerId", "4"),
                        R.id.tab_area_zonal_sales, ZonalAreaSalesFragment.class, R.id.tab_area_zonal_projects, ZonalAreaProjectsFragment.class,
                        R.id.tab_area_zonal_painters, ZonalAreaPaintersFragment.class},
                new Object[] {dealer, new Intent(app(), DealerHome.class), R.id.tab_painters_dealer, DealerPaintersFragment.class},
                new Object[] {painter, new Intent(app(), PainterHomeActivity.class), R.id.tab_projects_painter, PainterProjectsFragment.class});
    }

    /** Signs the home's user in, with the token stored instead when one is given, and starts the home. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends FragmentActivity> open(Object[] home, String token) {
        signIn((JsonObject) home[0]);
        // The token is written after signIn so it overrides whatever signIn left under that key; a
        // null token keeps the real one.
        if (token != null) {
            app().getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        }
        Intent intent = (Intent) home[1];
        // The screen class is loaded from the class name in the intent's component, since the
        // intent holds only that name, and Robolectric builds that class with this same intent.
        Class<? extends FragmentActivity> screen = (Class<? extends FragmentActivity>) ReflectionHelpers.loadClass(
                ListReloadTest.class.getClassLoader(), intent.getComponent().getClassName());
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    @SuppressWarnings("unchecked")
    private static Fragment tab(Object[] home, ActivityController<? extends FragmentActivity> controller, int at) {
        // at is the offset of a tab id in the home's row, and the fragment class follows it at at
        // + 1.
        return PainterScreens.tab(controller.get(), (Integer) home[at], (Class<? extends Fragment>) home[at + 1]);
    }

    /** Waits until every request sent has its reply handed to the main looper, and runs them. */
    private static void allReplies() {
        // EXECUTOR is a static field of ANRequestQueue, read by reflection; the wait ends once
        // every task handed to it has completed.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(ANRequestQueue.class, "EXECUTOR");
        waitFor(() -> requests.getCompletedTaskCount() == requests.getTaskCount());
        // settle then runs what the finished requests posted to the main looper.
        settle();
    }

    @Test
    public void aReloadTheServerRefusesLeavesNoRowsBehindInAnyList() {
        for (Object[] home : homes()) {
            ActivityController<? extends FragmentActivity> controller = open(home, null);
            // Starts at 2 and steps by 2 across the pairs of tab id and fragment class.
            for (int at = 2; at < home.length; at += 2) {
                Fragment fragment = tab(home, controller, at);
                // The first ListView in the tab's view is the one checked, so each tab must hold
                // one.
                ListView list = find(fragment.getView(), ListView.class);
                // Waits until the first load has filled the list, so an empty list at the end can
                // only come from the refused reload.
                waitFor(() -> list.getCount() > 0);
                // The token the screen holds is no longer accepted, as after it expires.
                ReflectionHelpers.setField(fragment, "token", "expired");
                ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
                // Each list fragment must implement SwipeRefreshLayout.OnRefreshListener and
                // declare fields named token and pd, or the cast or the reflection fails.
                Dialog progress = ReflectionHelpers.getField(fragment, "pd");
                waitFor(() -> !progress.isShowing());
                // The fragment's simple name is the failure message, naming the list that kept
                // rows.
                assertEquals(fragment.getClass().getSimpleName(), 0, list.getCount());
            }
        }
    }

    @Test
    public void leavingTheListsWhileTheyLoadTakesTheirDialogsAlongAndTheLateRepliesAreHarmless() {
        for (Object[] home : homes()) {
            // The stored token is the refused one, so every load started on this home fails when
            // its reply comes.
            ActivityController<? extends FragmentActivity> controller = open(home, "expired");
            List<Fragment> lists = new ArrayList<>();
            for (int at = 2; at < home.length; at += 2) {
                lists.add(tab(home, controller, at));
            }
            // Every tab's refresh is started before the screen goes, so each tab has a request in
            // flight when it is destroyed.
            for (Fragment list : lists) {
                ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
            }
            // pause, stop and destroy take the home through its teardown while every request is
            // still unanswered.
            controller.pause().stop().destroy();
            for (Fragment list : lists) {
                // No progress dialog may still be showing once the screen is destroyed.
                assertFalse(list.getClass().getSimpleName(), ReflectionHelpers.<Dialog>getField(list, "pd").isShowing());
            }
            // The refused replies then arrive for fragments whose screen is gone, and the test
            // passes if handling them raises nothing.
            allReplies();
        }
    }

    @Test
    public void dealerSearchSkipsTheLoadingRowAndSwapsRowsOnlyWhenItPublishes() {
        // A bare Activity and RecyclerView give the adapter the context and the list it is built
        // with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        ArrayList<OtherDealerData> dealers = new ArrayList<>(Arrays.asList(
                new OtherDealerData("DLR0001", "Gupta Traders"), new OtherDealerData("DLR0002", "Shree Paints"), null));
        SearchAutoCompleteAdapter adapter = new SearchAutoCompleteAdapter(dealers, recycler, activity);
        Filter filter = adapter.getFilter();
        // On a device the filtering runs on a worker thread, and the result is published on the
        // main thread, where the list reads the rows.
        Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ClassParameter.from(CharSequence.class, "gupta"));
        // Running performFiltering alone leaves the adapter's rows as they were.
        assertEquals(3, adapter.getItemCount());
        ReflectionHelpers.callInstanceMethod(filter, "publishResults",
                ClassParameter.from(CharSequence.class, "gupta"), ClassParameter.from(results.getClass(), results));
        // Publishing the result for gupta leaves one row: the first dealer matches despite its
        // capital letter, the second does not, and the null row is dropped.
        assertEquals(1, adapter.getItemCount());
    }
}

/*
 * Walks the managers' lists from screen to screen and checks that each level shows the right
 * people and hands the tapped row's id to the next screen. Each test signs a seeded user in
 * through TestBackend, starts that user's home, opens a tab and reads its ListView. It then taps a
 * row and checks the screen or intent this starts. Lists fill asynchronously, so rowsFrom waits
 * for enough rows before reading them. The seed's rows are compared as a prefix, because other
 * tests in the same backend add users after them.
 */
package com.sylavik.contractorsclub.homes;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AdminHomeActivity;
import com.sylavik.contractorsclub.activities.AreaByZonal;
import com.sylavik.contractorsclub.activities.AreaManagerHomeActivity;
import com.sylavik.contractorsclub.activities.ZonalAreaManager;
import com.sylavik.contractorsclub.activities.ZonalAreaSalesHome;
import com.sylavik.contractorsclub.activities.ZonalManagerHomeActivity;
import com.sylavik.contractorsclub.fragments.AreaPaintersFragment;
import com.sylavik.contractorsclub.fragments.AreaProjectsFragment;
import com.sylavik.contractorsclub.fragments.ClaimsFragment2;
import com.sylavik.contractorsclub.fragments.PaintersFragment2;
import com.sylavik.contractorsclub.fragments.ProjectsFragment2;
import com.sylavik.contractorsclub.fragments.ZonalAreaPaintersFragment;
import com.sylavik.contractorsclub.fragments.ZonalAreaProjectsFragment;
import com.sylavik.contractorsclub.fragments.ZonalAreaSalesFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.sylavik.contractorsclub.homes.Screens.app;
import static com.sylavik.contractorsclub.homes.Screens.started;
import static com.sylavik.contractorsclub.homes.Screens.clickRow;
import static com.sylavik.contractorsclub.homes.Screens.follow;
import static com.sylavik.contractorsclub.homes.Screens.rows;
import static com.sylavik.contractorsclub.homes.Screens.shown;
import static com.sylavik.contractorsclub.homes.Screens.start;
import static com.sylavik.contractorsclub.homes.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The managers' drill-down: admin → zonal managers → area managers → executives → an
 * executive's work; a zonal manager's and an area manager's own people.
 */
@RunWith(RobolectricTestRunner.class)
public class DrillDownTest {

    /**
     * Runs once before any test of the class, so every test shares one backend and its seed data.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The texts of all the rows once the list shows at least the count of them. */
    private static List<String> rowsFrom(ListView list, int count) {
        // Lists fill after asynchronous responses, so this blocks until the adapter has at least
        // count rows. It then reads every row, so the result may be longer than count.
        TestBackend.waitFor(() -> list.getAdapter().getCount() >= count);
        return rows(list, list.getAdapter().getCount());
    }

    private static String title(android.app.Activity screen, int id) {
        // Fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void adminDrillsDownToAnExecutivesWork() {
        TestBackend.signIn(app(), "ADMIN", "admin123");
        AdminHomeActivity admin = start(AdminHomeActivity.class);
        // Opens the tab holding the zonal managers' list before that list is looked up and read.
        admin.findViewById(R.id.tab_contractor).performClick();
        ListView zonals = admin.findViewById(R.id.zonal_sales_recycler);
        // Managers and executives other tests add follow the seed's.
        assertEquals(Arrays.asList("Suresh Nair|ZM001", "Anita Desai|ZM002"), rowsFrom(zonals, 2).subList(0, 2));

        // The next screen's title must name the manager in the tapped row, which proves the screen
        // is scoped to that row.
        clickRow(zonals, 0);
        AreaByZonal areas = follow(admin, AreaByZonal.class);
        assertEquals("Suresh Nair's Area Managers", title(areas, R.id.zonalTitle));
        ListView areaList = areas.findViewById(R.id.zonal_sales_recycler);
        assertEquals(Arrays.asList("Rakesh Kumar|AM001", "Meera Iyer|AM002"), rowsFrom(areaList, 2).subList(0, 2));

        clickRow(areaList, 0);
        ZonalAreaManager area = follow(areas, ZonalAreaManager.class);
        assertEquals("Rakesh Kumar", title(area, R.id.zonalAreaManagerNameTitle));
        ListView executives = area.findViewById(R.id.zonal_area_sales_recycler);
        assertEquals(Arrays.asList("Arjun Rao|EX001", "Priya Menon|EX002"), rowsFrom(executives, 2).subList(0, 2));

        // Each call switches tab and checks the fragment shown. The last call returns to the sales
        // tab, the one the executives' list was read from, before a row of that list is tapped.
        tab(area, R.id.tab_area_zonal_projects, ZonalAreaProjectsFragment.class);
        tab(area, R.id.tab_area_zonal_painters, ZonalAreaPaintersFragment.class);
        tab(area, R.id.tab_area_zonal_sales, ZonalAreaSalesFragment.class);

        // Row 1 is the second executive, so the checks below expect the second name in the list.
        clickRow(executives, 1);
        ZonalAreaSalesHome executive = follow(area, ZonalAreaSalesHome.class);
        assertEquals("Priya Menon", title(executive, R.id.zonalAreaSalesHomeNameTitle));
        // The executive's id reaches the next screen through a static field as well; "8" is the id
        // the seed gives that executive.
        assertEquals("8", ZonalAreaSalesHome.employeeId);
        assertTrue(shown(executive) instanceof ProjectsFragment2);
        tab(executive, R.id.tab_painters, PaintersFragment2.class);
        tab(executive, R.id.tab_claims, ClaimsFragment2.class);
    }

    @Test
    public void zonalManagerSeesOwnAreaManagers() {
        TestBackend.signIn(app(), "ZM002", "pass123");
        ZonalManagerHomeActivity home = start(ZonalManagerHomeActivity.class);
        home.findViewById(R.id.tab_contractor).performClick();

        ListView areas = home.findViewById(R.id.zonal_sales_recycler);

        // The second zonal manager's list starts with a single area manager, so only one row is
        // awaited and compared.
        assertEquals(Arrays.asList("Vikram Singh|AM003"), rowsFrom(areas, 1).subList(0, 1));
        clickRow(areas, 0);
        // The tapped row's area manager travels as the "areaManagerId" extra; "6" is the seed's id
        // for AM003.
        assertEquals("6", started(home, ZonalAreaManager.class).getStringExtra("areaManagerId"));
    }

    @Test
    public void areaManagerSeesOwnExecutivesProjectsAndPainters() {
        // The painter is inserted before sign-in, so the painters list loaded by the home already
        // contains it.
        JsonObject painter = SignInTest.newUser("PNT0903", "3");
        painter.addProperty("name", "Ravi Painter");
        painter.addProperty("employeeId", "9"); // registered by EX003, of AM002's area
        TestBackend.signIn(app(), "AM002", "pass123");
        AreaManagerHomeActivity home = start(AreaManagerHomeActivity.class);
        home.findViewById(R.id.tab_area_sales).performClick();

        ListView executives = home.findViewById(R.id.area_sales_recycler);

        assertEquals(Arrays.asList("Karan Shah|EX003"), rowsFrom(executives, 1).subList(0, 1));
        tab(home, R.id.tab_area_projects, AreaProjectsFragment.class);
        tab(home, R.id.tab_area_painters, AreaPaintersFragment.class);
        ListView painters = home.findViewById(R.id.painter_area_recycler);
        // The list may also hold seeded rows or rows added by other tests, so this checks
        // containment rather than equality.
        assertTrue(rowsFrom(painters, 1).toString().contains("Ravi Painter"));
        clickRow(executives, 0);
        // The extra equals the employeeId given to the painter above, tying the listed painter to
        // the executive tapped.
        assertEquals("9", started(home, ZonalAreaSalesHome.class).getStringExtra("employeeId"));
    }
}

package com.sylavik.contractorsclub.homes;

import android.widget.ListView;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AdminHomeActivity;
import com.sylavik.contractorsclub.activities.AreaByZonal;
import com.sylavik.contractorsclub.activities.AreaManagerHomeActivity;
import com.sylavik.contractorsclub.activities.ZonalAreaManager;
import com.sylavik.contractorsclub.activities.ZonalAreaSalesHome;
import com.sylavik.contractorsclub.activities.ZonalManagerHomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.sylavik.contractorsclub.homes.Screens.app;
import static com.sylavik.contractorsclub.homes.Screens.assertStarts;
import static com.sylavik.contractorsclub.homes.Screens.clickRow;
import static com.sylavik.contractorsclub.homes.Screens.follow;
import static com.sylavik.contractorsclub.homes.Screens.rows;
import static com.sylavik.contractorsclub.homes.Screens.start;
import static org.junit.Assert.assertEquals;

/**
 * The managers' drill-down: admin → zonal managers → area managers → executives → an
 * executive's work; a zonal manager's and an area manager's own people.
 */
@RunWith(RobolectricTestRunner.class)
public class DrillDownTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static ListView waitForRows(ListView list, int count) {
        TestBackend.waitFor(() -> list.getAdapter().getCount() >= count);
        return list;
    }

    private static String title(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void adminDrillsDownToAnExecutivesWork() {
        TestBackend.signIn(app(), "ADMIN", "admin123");
        AdminHomeActivity admin = start(AdminHomeActivity.class);
        admin.findViewById(R.id.tab_contractor).performClick();
        ListView zonals = waitForRows(admin.findViewById(R.id.zonal_sales_recycler), 2);
        // Zonal managers signed up by other tests follow the seed's.
        assertEquals(Arrays.asList("Suresh Nair|ZM001", "Anita Desai|ZM002"), rows(zonals).subList(0, 2));

        clickRow(zonals, 0);
        AreaByZonal areas = follow(admin, AreaByZonal.class);
        assertEquals("Suresh Nair's Area Managers", title(areas, R.id.zonalTitle));
        ListView areaList = waitForRows(areas.findViewById(R.id.zonal_sales_recycler), 2);
        assertEquals(Arrays.asList("Rakesh Kumar|AM001", "Meera Iyer|AM002"), rows(areaList));

        clickRow(areaList, 0);
        ZonalAreaManager area = follow(areas, ZonalAreaManager.class);
        assertEquals("Rakesh Kumar", title(area, R.id.zonalAreaManagerNameTitle));
        ListView executives = waitForRows(area.findViewById(R.id.zonal_area_sales_recycler), 2);
        assertEquals(Arrays.asList("Arjun Rao|EX001", "Priya Menon|EX002"), rows(executives));

        clickRow(executives, 1);
        ZonalAreaSalesHome executive = follow(area, ZonalAreaSalesHome.class);
        assertEquals("Priya Menon", title(executive, R.id.zonalAreaSalesHomeNameTitle));
        assertEquals("8", ZonalAreaSalesHome.employeeId);
    }

    @Test
    public void zonalManagerSeesOwnAreaManagers() {
        TestBackend.signIn(app(), "ZM002", "pass123");
        ZonalManagerHomeActivity home = start(ZonalManagerHomeActivity.class);
        home.findViewById(R.id.tab_contractor).performClick();

        ListView areas = waitForRows(home.findViewById(R.id.zonal_sales_recycler), 1);

        assertEquals(Arrays.asList("Vikram Singh|AM003"), rows(areas));
        clickRow(areas, 0);
        assertEquals("6", assertStarts(home, ZonalAreaManager.class).getStringExtra("areaManagerId"));
    }

    @Test
    public void areaManagerSeesOwnExecutives() {
        TestBackend.signIn(app(), "AM002", "pass123");
        AreaManagerHomeActivity home = start(AreaManagerHomeActivity.class);
        home.findViewById(R.id.tab_area_sales).performClick();

        ListView executives = waitForRows(home.findViewById(R.id.area_sales_recycler), 1);

        assertEquals(Arrays.asList("Karan Shah|EX003"), rows(executives));
        clickRow(executives, 0);
        assertEquals("9", assertStarts(home, ZonalAreaSalesHome.class).getStringExtra("employeeId"));
    }
}

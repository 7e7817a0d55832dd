/*
 * Checks that managers see exactly the seeded painter, project and claim, and that the details
 * screens they open hide the reset, complete, approve and reject controls. Three viewers are
 * covered: a zonal manager looking at one executive, an area manager looking at its own area, and
 * a zonal manager looking at that area. Each test seeds its data through PainterScreens helpers,
 * signs in as the viewer and starts the home screen. It then moves through the tabs with open(),
 * which insists on a single row, so data from other tests or other areas would fail it.
 */
package com.sylavik.contractorsclub.painters;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AreaManagerHomeActivity;
import com.sylavik.contractorsclub.activities.ClaimDetails;
import com.sylavik.contractorsclub.activities.PainterDetails;
import com.sylavik.contractorsclub.activities.ProjectDetails;
import com.sylavik.contractorsclub.activities.ZonalAreaManager;
import com.sylavik.contractorsclub.activities.ZonalAreaSalesHome;
import com.sylavik.contractorsclub.fragments.AreaPaintersFragment;
import com.sylavik.contractorsclub.fragments.AreaProjectsFragment;
import com.sylavik.contractorsclub.fragments.ClaimsFragment2;
import com.sylavik.contractorsclub.fragments.PaintersFragment2;
import com.sylavik.contractorsclub.fragments.ProjectsFragment2;
import com.sylavik.contractorsclub.fragments.ZonalAreaPaintersFragment;
import com.sylavik.contractorsclub.fragments.ZonalAreaProjectsFragment;
import com.sylavik.contractorsclub.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.sylavik.contractorsclub.painters.PainterScreens.*;
import static org.junit.Assert.assertEquals;

/**
 * Managers see an executive's or an area's painters, projects and claims, and their details
 * screens open read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerViewsTest {

    /**
     * The backend starts once for the class, before any seeding helper posts to it.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Opens the only row of the fragment's list and gives the screen it starts. */
    static <T extends android.app.Activity> T open(Fragment fragment, int listId, String rowText, Class<T> screen) {
        ListView list = fragment.getView().findViewById(listId);
        // Rows come back as "|"-joined texts and only the first field is compared, so "Kiran
        // Rao|..." matches "Kiran Rao". Asking for exactly one row is what shows that other
        // executives' or areas' data is kept out.
        assertEquals(rowText, rows(list, 1).get(0).split("\\|")[0]);
        clickRow(list, 0);
        return follow(fragment.getActivity(), screen);
    }

    /**
     * Seeds a painter and a dealer under the executive, a project for the painter and one claim of
     * item "1", quantity "1". Every list a manager opens therefore has one row; the stored project
     * is returned.
     */
    static JsonObject claimedProject(JsonObject executive, String painterName, String projectName) {
        JsonObject painter = member("3", executive, painterName);
        JsonObject project = project(executive, painter, projectName);
        claim(painter, project, member("2", executive, "Dealer of " + painterName), "05/03/2024", "1", "1");
        return project;
    }

    @Test
    public void zonalManagerSeesAnExecutivesListsReadOnly() {
        JsonObject executive = executive("5");
        claimedProject(executive, "Kiran Rao", "Sunrise Flats");
        // A fixed zonal manager account signs in. The executive to view is passed by its id and
        // name extras, not taken from the signed-in user.
        TestBackend.signIn(app(), "ZM001", "pass123");
        ZonalAreaSalesHome home = start(ZonalAreaSalesHome.class, new Intent(app(), ZonalAreaSalesHome.class)
                .putExtra("employeeId", Store.text(executive, "id")).putExtra("employeeName", Store.text(executive, "name")));

        PainterDetails painter = open(tab(home, R.id.tab_painters, PaintersFragment2.class), R.id.painter_recycler, "Kiran Rao", PainterDetails.class);
        assertEquals(View.GONE, painter.findViewById(R.id.resetPainterPassword).getVisibility());
        ProjectDetails project = open(tab(home, R.id.tab_projects, ProjectsFragment2.class), R.id.projects_recycler, "Sunrise Flats", ProjectDetails.class);
        assertEquals(View.GONE, project.findViewById(R.id.projectCompletedButton).getVisibility());
        // The project details screen lists the project's claims. Its single row leads to the claim
        // details, whose approve button must stay hidden.
        ListView claims = list(project, R.id.project_details_recycler);
        rows(claims, 1);
        clickRow(claims, 0);
        ClaimDetails claim = follow(project, ClaimDetails.class);
        assertEquals(View.GONE, claim.findViewById(R.id.approveClaimButton).getVisibility());
        // The same claim is reached again from the claims tab, to check that it names the painter
        // and also hides reject.
        ClaimsFragment2 list = tab(home, R.id.tab_claims, ClaimsFragment2.class);
        ListView rows = list.getView().findViewById(R.id.claims_recycler);
        rows(rows, 1);
        clickRow(rows, 0);
        claim = follow(list.getActivity(), ClaimDetails.class);
        assertEquals("Kiran Rao", text(claim, R.id.claimPainterNameValue));
        assertEquals(View.GONE, claim.findViewById(R.id.rejectClaimButton).getVisibility());
    }

    @Test
    public void managersSeeTheirAreasPaintersAndProjects() {
        JsonObject areaManager = areaManager();
        claimedProject(executive(Store.text(areaManager, "id")), "Latha Nair", "Palm Court");
        // An executive under area manager "6" seeds a second painter and project. Because open()
        // expects one row, their appearance in this area's lists would fail the test.
        claimedProject(executive("6"), "Elsewhere Painter", "Elsewhere Project");
        signIn(areaManager);
        AreaManagerHomeActivity areaHome = start(AreaManagerHomeActivity.class);
        PainterDetails painter = open(tab(areaHome, R.id.tab_area_painters, AreaPaintersFragment.class), R.id.painter_area_recycler, "Latha Nair", PainterDetails.class);
        assertEquals(View.GONE, painter.findViewById(R.id.resetPainterPassword).getVisibility());
        ProjectDetails project = open(tab(areaHome, R.id.tab_area_projects, AreaProjectsFragment.class), R.id.projects_area_recycler, "Palm Court", ProjectDetails.class);
        assertEquals(View.GONE, project.findViewById(R.id.projectCompletedButton).getVisibility());

        // After signing in again as the zonal manager, the area manager's id and name extras make
        // ZonalAreaManager show that area. It must list the same painter and project.
        TestBackend.signIn(app(), "ZM001", "pass123");
        ZonalAreaManager zonalView = start(ZonalAreaManager.class, new Intent(app(), ZonalAreaManager.class)
                .putExtra("areaManagerId", Store.text(areaManager, "id")).putExtra("areaManagerName", Store.text(areaManager, "name")));
        open(tab(zonalView, R.id.tab_area_zonal_painters, ZonalAreaPaintersFragment.class), R.id.painter_zonal_area_recycler, "Latha Nair", PainterDetails.class);
        project = open(tab(zonalView, R.id.tab_area_zonal_projects, ZonalAreaProjectsFragment.class), R.id.projects_zonal_area_recycler, "Palm Court", ProjectDetails.class);
        assertEquals(View.GONE, project.findViewById(R.id.projectCompletedButton).getVisibility());
    }
}

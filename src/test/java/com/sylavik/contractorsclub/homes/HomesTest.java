/*
 * Checks that each home screen swaps fragments on its tabs and that its buttons and rows start the
 * right activities. The executive test walks a table of tabs and checks which form the shared "+"
 * button opens on each. The menu test taps the zonal manager's home rows and checks the intent
 * each row starts, including the executives passed to the map. The recreation test rebuilds the
 * admin home and checks that its restored fragments are not duplicated.
 */
package com.sylavik.contractorsclub.homes;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AddDealer;
import com.sylavik.contractorsclub.activities.AddPainter;
import com.sylavik.contractorsclub.activities.AddProject;
import com.sylavik.contractorsclub.activities.AdminHomeActivity;
import com.sylavik.contractorsclub.activities.ExecutiveHomeActivity;
import com.sylavik.contractorsclub.activities.FieldVisitListActivity;
import com.sylavik.contractorsclub.activities.MapViewActivity;
import com.sylavik.contractorsclub.activities.RegisterNewLocationActivity;
import com.sylavik.contractorsclub.activities.UpCountryVisitActivity;
import com.sylavik.contractorsclub.activities.ZonalManagerHomeActivity;
import com.sylavik.contractorsclub.fragments.AdminZonalFragment;
import com.sylavik.contractorsclub.fragments.ClaimsFragment;
import com.sylavik.contractorsclub.fragments.DealersFragment;
import com.sylavik.contractorsclub.fragments.HomeFragment;
import com.sylavik.contractorsclub.fragments.PaintersFragment;
import com.sylavik.contractorsclub.fragments.ProjectsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sylavik.contractorsclub.homes.Screens.app;
import static com.sylavik.contractorsclub.homes.Screens.settle;
import static com.sylavik.contractorsclub.homes.Screens.started;
import static com.sylavik.contractorsclub.homes.Screens.shown;
import static com.sylavik.contractorsclub.homes.Screens.start;
import static com.sylavik.contractorsclub.homes.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The homes' tabs, the executive's "+" and the home menu's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void executiveTabsSwitchAndPlusOpensTheTabsForm() {
        TestBackend.signIn(app(), "EX001", "pass123");
        ExecutiveHomeActivity home = start(ExecutiveHomeActivity.class);
        // A fresh executive home opens on its home tab, where the "+" button is hidden.
        assertTrue(shown(home) instanceof HomeFragment);
        assertEquals(View.GONE, home.findViewById(R.id.addNewEntity).getVisibility());

        // Each row holds a tab's id, the fragment that tab must show and the form "+" must open.
        // The loop reads the columns in this order.
        Object[][] tabs = {
                {R.id.tab_projects, ProjectsFragment.class, AddProject.class},
                {R.id.tab_painters, PaintersFragment.class, AddPainter.class},
                {R.id.tab_dealers, DealersFragment.class, AddDealer.class},
        };
        for (Object[] tab : tabs) {
            // These casts read from the untyped table, so an entry of the wrong type fails here
            // with ClassCastException.
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> fragment = (Class<? extends Fragment>) tab[1];
            tab(home, (Integer) tab[0], fragment);
            // The same "+" view is pressed on every pass but must open a different form each time,
            // so the form it opens depends on the current tab.
            home.findViewById(R.id.addNewEntity).performClick();
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Activity> form = (Class<? extends android.app.Activity>) tab[2];
            started(home, form);
        }
        // The claims tab has no form in the table, and "+" must be hidden again on it.
        tab(home, R.id.tab_claims, ClaimsFragment.class);
        assertEquals(View.GONE, home.findViewById(R.id.addNewEntity).getVisibility());
    }

    @Test
    public void homeRowsOpenTheirScreens() {
        TestBackend.signIn(app(), "ZM001", "pass123");
        ZonalManagerHomeActivity home = start(ZonalManagerHomeActivity.class);
        RecyclerView rows = home.findViewById(R.id.home_view);
        assertEquals("Home", ((TextView) home.findViewById(R.id.zonalHomeNameToolbar)).getText().toString());

        // Rows are tapped at positions 0, 2, 3 and then 1. Row 1 goes last because, once it is
        // tapped, the home is finishing.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        started(home, RegisterNewLocationActivity.class);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        started(home, UpCountryVisitActivity.class);
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent map = started(home, MapViewActivity.class);
        // The executives arrive as "name-code" strings under the key held in the list_code
        // resource. EX001 must be present and EX004 absent, so the list is limited to this
        // manager's people.
        List<String> executives = map.getStringArrayListExtra(app().getString(R.string.list_code));
        assertTrue(executives.contains("Arjun Rao-EX001"));
        assertTrue(!executives.contains("Deepa Pillai-EX004"));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        started(home, FieldVisitListActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void recreatedHomeHoldsEachTabOnce() {
        TestBackend.signIn(app(), "ADMIN", "admin123");
        // setup() creates, starts and resumes the activity. The contractor tab is then opened, so
        // two fragments exist before recreation.
        ActivityController<AdminHomeActivity> controller = Robolectric.buildActivity(AdminHomeActivity.class).setup();
        tab(controller.get(), R.id.tab_contractor, AdminZonalFragment.class);

        // recreate() tears the activity down and rebuilds it as on a configuration change,
        // restoring the fragments it held. settle() runs before the fragments are counted.
        AdminHomeActivity home = controller.recreate().get();
        settle();

        List<Class<?>> held = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            held.add(fragment.getClass());
        }
        // Comparing the whole list in order catches any fragment held twice after restoring. The
        // home tab is shown again, not the tab that was open before recreation.
        assertEquals(Arrays.asList(HomeFragment.class, AdminZonalFragment.class), held);
        assertTrue(shown(home) instanceof HomeFragment);
    }
}

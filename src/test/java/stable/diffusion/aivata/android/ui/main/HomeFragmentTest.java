/*
 * Covers HomeFragment's catalogue rows, a late reply that is dropped, See All paging, and a tile
 * launching the styling flow. openHome starts the app past the splash and waits until more than
 * one category has loaded, so that row lookups find data. Every test uses the field host.
 */
package stable.diffusion.aivata.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import appstate.PrefsStore;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.CategoriesModel;
import stable.diffusion.aivata.android.ui.EditPhotoActivity;
import stable.diffusion.aivata.android.ui.HomeActivity;
import stable.diffusion.aivata.android.ui.MainActivity;
import stable.diffusion.aivata.android.ui.SeeAllActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    final AppHost host = new AppHost();

    HomeFragment openHome() {
        host.launch();
        host.current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        HomeFragment home = (HomeFragment) ((MainActivity) host.current).fragments.get(0);
        assertTrue(host.runUntil(() -> home.categories.size() > 1, 10000));
        return home;
    }

    @Test
    public void aRecentStyleNoLongerInTheCatalogueAddsNoRow() {
        // The recent list is stored before openHome so Home reads it on its first load; a name
        // missing from the catalogue must leave Portrait as the first row.
        PrefsStore.putList(host.app, "RECENT_LIST", Arrays.asList("Retired style"));
        HomeFragment home = openHome();
        assertEquals("Portrait", home.categories.get(0).getTitle());
    }

    @Test
    public void theCategoriesReplyAfterTheScreenHasGoneIsDropped() {
        openHome();
        Intent intent = new Intent(host.app, HomeActivity.class).putExtra("SAVE_IMAGE", "file:///photo.png");
        // A second Home screen is built with a SAVE_IMAGE extra and its fragment is kept; the
        // activity is then destroyed before its categories request can answer.
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class, intent).create().start();
        HomeFragment gone = (HomeFragment) left.get().getSupportFragmentManager().findFragmentById(R.id.home_container);
        left.stop().destroy();
        // Two seconds gives the reply time to arrive; the destroyed screen's fragment must keep an
        // empty list.
        host.runFor(2000);
        assertTrue(gone.categories.isEmpty());
    }

    @Test
    public void seeAllAppendsTheNextPage() {
        HomeFragment home = openHome();
        // the row of the backend's "Gallery": its first page of style images
        home.verticalList.scrollToPosition(1);
        host.runFor(100);
        home.verticalList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_see_all).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof SeeAllActivity, 5000));
        SeeAllActivity seeAll = (SeeAllActivity) host.current;
        assertEquals("Gallery", seeAll.titleView.getText().toString());
        // The first page holds 25 items; autoLoadMore asks for the next page, which brings the
        // total to 30, the last one titled Gallery 30.
        assertEquals(25, seeAll.adapter.getItemCount());

        ((SmartRefreshLayout) seeAll.refreshLayout).autoLoadMore();
        assertTrue(host.runUntil(() -> seeAll.adapter.getItemCount() == 30, 10000));
        assertEquals("Gallery 30", seeAll.styleList.get(29).getTitle());
    }

    @Test
    public void aStyleTileOpensThePhotoStylingFlow() {
        HomeFragment home = openHome();
        // Row 0 and tile 0 are read without scrolling, since openHome has already laid out the
        // first row.
        RecyclerView row = home.verticalList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_styles);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity consumes the intent; its CATEGORIE_STYLES extra must carry the
        // tile's model, here Watercolor.
        Intent intent = shadowOf(host.current).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Watercolor", ((CategoriesModel.CategoriesDetailStyleModel) intent.getSerializableExtra("CATEGORIE_STYLES")).getTitle());
    }
}

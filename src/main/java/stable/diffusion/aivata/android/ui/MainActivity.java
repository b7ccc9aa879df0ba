/*
 * Home screen holding five tab fragments in a pager driven by a bottom navigation bar. A tab's
 * position in the fragments list, its pager index and its bottom menu item index are kept equal,
 * so selecting on either side updates the other. The activity also forwards ad events to the
 * text-to-image tab when that is the current page and refreshes coins when an ad closes. On every
 * resume it loads a reward ad and pushes logs.
 */
package stable.diffusion.aivata.android.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.AdEventListener;
import app.ads.AdManager;
import app.ads.AdProvider;
import app.config.RemoteConfig;
import network.error.ErrorInfo;
import app.diffusion.net.SdApi;
import app.userauth.Logger;
import app.ui.AccessChecker;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.CategoriesModel;
import stable.diffusion.aivata.android.ui.main.HomeFragment;
import stable.diffusion.aivata.android.ui.main.MineFragment;
import stable.diffusion.aivata.android.ui.main.Text2ImageFragment;
import stable.diffusion.aivata.android.ui.main.ToolsFragment;
import stable.diffusion.aivata.android.ui.main.artwork.ArtworkFragment;
import stable.diffusion.aivata.android.view.CustomViewPager;

import logpush.LogPusher;
import logpush.PushCallback;

public class MainActivity extends AdsActivity {
    /**
     * Assigned in onCreate; findCurrentFragment and the tab actions assume it is already set.
     */
    public CustomViewPager viewPager = null;
    /**
     * Index i holds the fragment for pager page i and for bottom menu item i.
     */
    public final ArrayList<Fragment> fragments;
    public BottomNavigationView bottomNav;
    /**
     * Built in the constructor and registered with AdManager through initAds, which
     * AdsActivity.onStart calls.
     */
    public final AdEventListener adListener;

    public MainActivity() {
        this.adListener = new AdEventListener() {
            @Override
            public void onAdStateChanged(AdProvider adProvider) {
                // Ad state changes reach Text2ImageFragment only when it is the current page; on
                // any other page the event is dropped.
                Fragment fragment = MainActivity.this.findCurrentFragment();
                if(fragment instanceof Text2ImageFragment) {
                    ((Text2ImageFragment)fragment).onAdStateChanged();
                }
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdReward(AdProvider adProvider, String rewardType, int rewardAmount) {
                Fragment fragment = MainActivity.this.findCurrentFragment();
                if(fragment instanceof Text2ImageFragment) {
                    ((Text2ImageFragment)fragment).onUserEarnReward();
                }
            }

            @Override
            public void onAdClosed(AdProvider adProvider) {
                // Besides notifying the text-to-image page, the coin balance is fetched again
                // after every closed ad, whichever page is shown.
                Fragment fragment = MainActivity.this.findCurrentFragment();
                if(fragment instanceof Text2ImageFragment) {
                    ((Text2ImageFragment)fragment).onRewardChecked();
                }
                SdApi.INSTANCE.fetchCoins(MainActivity.this);
            }
        };
        this.fragments = new ArrayList<>();
    }

    public final Fragment findCurrentFragment() {
        int currentItem = this.viewPager.getCurrentItem();
        // Returns null for an index outside the list, e.g. -1 or 5 when there are five fragments.
        return currentItem >= 0 && currentItem < this.fragments.size() ? this.fragments.get(currentItem) : null;
    }

    public void selectHomeTab() {
        View view = this.bottomNav.findViewById(R.id.nav_home);
        if(view != null) {
            // The click goes through the bottom bar's item selection, so the listener set in
            // setupTabs switches the pager.
            view.performClick();
        }
    }

    public void selectText2ImageTab() {
        View view = this.bottomNav.findViewById(R.id.nav_text2image);
        if(view != null) {
            view.performClick();
        }
    }

    public final void setupTabs() {
        HomeFragment homeFragment = new HomeFragment();
        Text2ImageFragment text2ImageFragment = new Text2ImageFragment();
        ToolsFragment toolsFragment = new ToolsFragment();
        ArtworkFragment artworkFragment = new ArtworkFragment();
        MineFragment mineFragment = new MineFragment();
        // The order of these adds fixes the page indexes 0 to 4 used by the navigation listener
        // below. Changing it requires changing those indexes and the menu order as well.
        this.fragments.add(homeFragment);
        this.fragments.add(text2ImageFragment);
        this.fragments.add(toolsFragment);
        this.fragments.add(artworkFragment);
        this.fragments.add(mineFragment);
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return MainActivity.this.fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return MainActivity.this.fragments.get(position);
            }

            // After a recreation the pager reuses the fragments the FragmentManager restored, so
            // the list is pointed at the page actually shown.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                MainActivity.this.fragments.set(position, fragment);
                return fragment;
            }
        };
        // The limit equals the page count, so every tab fragment stays created while the user
        // switches tabs.
        this.viewPager.setOffscreenPageLimit(this.fragments.size());
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setNoScroll(true);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checks the menu item at the page's index, which assumes the menu lists its items
                // in the same order as the fragments list.
                MainActivity.this.bottomNav.getMenu().getItem(position).setChecked(true);
            }
        });
        this.bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each known item maps to its fixed page. Returning false for any other id leaves
                // the selection unchanged.
                int itemId = menuItem.getItemId();
                if(itemId == R.id.nav_home) {
                    MainActivity.this.viewPager.setCurrentItem(0);
                    return true;
                }
                if(itemId == R.id.nav_text2image) {
                    MainActivity.this.viewPager.setCurrentItem(1);
                    return true;
                }
                if(itemId == R.id.nav_tools) {
                    MainActivity.this.viewPager.setCurrentItem(2);
                    return true;
                }
                if(itemId == R.id.nav_artwork) {
                    MainActivity.this.viewPager.setCurrentItem(3);
                    return true;
                }
                if(itemId == R.id.nav_mine) {
                    MainActivity.this.viewPager.setCurrentItem(4);
                    return true;
                }
                return false;
            }
        });
    }

    public void startEditPhoto(CategoriesModel.CategoriesDetailStyleModel model) {
        try {
            // When access is blocked the method returns silently; any exception thrown while
            // launching is only logged, under the tag as written.
            if(AccessChecker.isBlocked()) {
                return;
            }
            EditPhotoActivity.Launcher.startWithStyle(this, model);
        }
        catch(Exception exception) {
            Logger.logDebugTagged("MainActviity", "selectPhoto" + exception.toString());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_main);
        this.bottomNav = this.findViewById(R.id.main_bottom_nav);
        this.viewPager = this.findViewById(R.id.main_view_pager);
        // bottomNav and viewPager must be found first, because setupTabs attaches listeners to
        // both.
        this.setupTabs();
        RemoteConfig.Companion.getInstance().requestModelConfigs(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so a reward ad load is requested each time the
        // screen comes back.
        AdManager.getInstance().loadRewardAd();
        LogPusher.pushLogs(this, new PushCallback() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Logger.logError("pushLogs onError: " + errorInfo.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                Logger.log(("pushLogs onSuccess: " + result.toString()));
            }
        });
    }

    @Override
    public void initAds() {
        // Called from AdsActivity.onStart after the previous listeners were cleared, so this
        // listener is registered again on every start.
        AdManager.getInstance().addListener(this.adListener);
    }
}

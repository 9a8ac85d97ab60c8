/*
 * Main screen whose bottom navigation bar swaps a video wallpaper fragment and a color wallpaper
 * fragment into one container and sets the toolbar title for each. Fragments are tagged with their
 * menu item title and reused when already present. Back presses either exit or show an upgrade
 * dialog, and permission results are passed on to the fragment shown in the container.
 */
package com.elberio.vwallpaper;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elberio.utils.AppUtils;
import com.elberio.view.UpgradeDialog;
import com.elberio.vwallpaper.color.ColorFragment;
import com.elberio.vwallpaper.color.VideoAdjusterFragment;

public class MainActivity extends BaseActivity {

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // The item title doubles as the fragment tag, so a fragment added earlier for this
            // item is found and reused.
            String title = menuItem.getTitle().toString();

            Fragment fragment = findFragmentByTitle(title);

            String wallpaperTitle = "";
            switch (menuItem.getItemId()) {
                case R.id.nav_video_wp:
                    // Set toolbar title to be same as app name.
                    wallpaperTitle = getString(R.string.app_name);
                    fragment = fragment == null ? VideoAdjusterFragment.newInstance() : fragment;
                    break;

                case R.id.nav_color_wp:
                    wallpaperTitle = getString(R.string.title_color_wallpaper);
                    fragment = fragment == null ? ColorFragment.factory.newInstance() : fragment;
                    break;

                // Other items create nothing; they show a fragment only if one already carries
                // their title as its tag.
                default:
                    break;

            }

            if (fragment != null) {
                showFragment(fragment, title, wallpaperTitle);
                return true;
            }

            // Returning false leaves the item unselected.
            return false;
        }
    };

    private void showExitPromptOrFinish() {
        if (AppUtils.shouldSkipExitDialog(this)) {
            // This calls the superclass directly, because this class's onBackPressed leads back
            // here.
            super.onBackPressed();
        } else {
            new UpgradeDialog(this).showDialog();
        }
    }

    private Fragment findFragmentByTitle(String title) {
        return getSupportFragmentManager().findFragmentByTag(title);
    }

    private void showFragment(Fragment fragment, String fragmentTitle, String toolbarTitle) {
        setActionBarTitle(toolbarTitle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replacing with the title as tag is what lets findFragmentByTitle locate it later.
        transaction.replace(R.id.container, fragment, fragmentTitle);
        transaction.commit();
    }

    /**
     * Handle the Back button clicks to exit the application.
     *
     * @see #showExitPromptOrFinish
     */
    @Override
    public void onBackPressed() {
        showExitPromptOrFinish();
    }

    // The video screen asks for the storage permission through this activity; its answer is handed on.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only the fragment currently in the container gets the result; when the container is
        // empty the result is dropped.
        if (fragment != null) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);

        BottomNavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);
        // Selecting the video item in code runs the listener above, so the video screen is shown
        // on first launch.
        navigationView.setSelectedItemId(R.id.nav_video_wp);
    }
}

/*
 * Hosts the two-page main pager, with ListenFragment at position 0 and SendFragment at position 1.
 * ListenFragment looks up main_viewPager in this activity to jump to page 1, so the pager id and
 * page order are shared with it.
 */
package com.mivario.waveit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.mivario.waveit.utils.Constants;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.main_viewPager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
    }

    /**
     * getItem builds a page only when FragmentPagerAdapter has no fragment for it yet; positions
     * past 1 return null, so NUM_MAIN_PAGES must stay within the two cases.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        private Fragment listenFragment;
        private Fragment sendFragment;

        private PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    listenFragment = new ListenFragment();
                    return listenFragment;
                case 1:
                    sendFragment = new SendFragment();
                    return sendFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return Constants.NUM_MAIN_PAGES;
        }
    }
}

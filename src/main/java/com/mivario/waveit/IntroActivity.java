/*
 * Runs a three-page introduction and only lets the user into MainActivity once RECORD_AUDIO and
 * WRITE_EXTERNAL_STORAGE are granted. The page listener swaps the next arrow for the check button
 * on the last page. Next advances one page. Check opens MainActivity at once if both permissions
 * are held, and otherwise requests them. The request's outcome arrives in
 * onRequestPermissionsResult under code 1, which opens MainActivity itself on a grant, so no
 * second tap is needed. Both paths call finish(), so back does not return to the intro.
 */
package com.mivario.waveit;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mivario.waveit.utils.Constants;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageButton nextButton;
    private ImageButton checkButton;
    /**
     * Static, so every instance shares it; onCreate resets it to false, and only a passing
     * permission check or a grant result sets it true.
     */
    private static boolean permissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        permissionGranted = false;

        viewPager = findViewById(R.id.intro_viewPager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int i) {
                // Page 2 is the last of the three pages, so only there does the check button
                // replace next.
                switch (i) {
                    case 0:
                        nextButton.setVisibility(View.VISIBLE);
                        checkButton.setVisibility(View.GONE);
                        break;
                    case 1:
                        nextButton.setVisibility(View.VISIBLE);
                        checkButton.setVisibility(View.GONE);
                        break;
                    case 2:
                        nextButton.setVisibility(View.GONE);
                        checkButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        viewPager.setCurrentItem(0);

        nextButton = findViewById(R.id.intro_button_next);
        checkButton = findViewById(R.id.intro_button_check);
        nextButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.intro_button_next:
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        viewPager.setCurrentItem(1);
                        break;
                    case 1:
                        viewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.intro_button_check:
                // isPermissionGranted runs first and sets permissionGranted whenever it returns
                // true, so the flag is already true when the second operand is read. When it
                // returns false the request has been sent and this tap does nothing more.
                if (isPermissionGranted() && permissionGranted) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private boolean isPermissionGranted() {
        // Below API 23 permissions are granted at install time, so there is nothing to check;
        // requestPermissions itself needs API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
                return true;
            } else {
                // Request code 1 has to match the code tested in onRequestPermissionsResult.
                requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            permissionGranted = true;
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Only grantResults[0] decides, which is RECORD_AUDIO's result as the first entry of
            // the request array; an empty array, as from an interrupted request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permissions granted", Toast.LENGTH_SHORT).show();
                permissionGranted = true;
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                Toast.makeText(this, "Permissions denied", Toast.LENGTH_SHORT).show();
                permissionGranted = false;
            }
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
     * position, so each page is built once per manager state. Positions past 2 return null, so
     * NUM_INTRO_PAGES has to stay within the three cases.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        private Fragment intro1Fragment;
        private Fragment intro2Fragment;
        private Fragment intro3Fragment;

        private PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    intro1Fragment = new Intro1Fragment();
                    return intro1Fragment;
                case 1:
                    intro2Fragment = new Intro2Fragment();
                    return intro2Fragment;
                case 2:
                    intro3Fragment = new Intro3Fragment();
                    return intro3Fragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return Constants.NUM_INTRO_PAGES;
        }
    }
}

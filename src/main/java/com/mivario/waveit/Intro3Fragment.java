/*
 * Supplies page 2, the last one, of IntroActivity's pager by inflating fragment_intro_3 with
 * attachToRoot false, because the pager attaches the returned view itself.
 */
package com.mivario.waveit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Intro3Fragment extends Fragment {

    private FragmentActivity fragmentActivity;
    private View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        fragmentActivity = getActivity();
        mainView = inflater.inflate(R.layout.fragment_intro_3, container, false);

        initViews();

        return mainView;
    }

    private void initViews() {

    }
}

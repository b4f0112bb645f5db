package com.mivario.waveit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SendFragment extends Fragment {

    private View mainView;

    /**
     * Inflates the layout and shows the text send mode as the initial child fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keep this fragment instance across activity re-creation
        setRetainInstance(true);
        mainView = inflater.inflate(R.layout.fragment_send, container, false);

        // A recreated view keeps the child fragment that its frame already holds
        if (getChildFragmentManager().findFragmentById(R.id.send_fragment_frame) == null) {
            SendTextFragment sendTextFragment = new SendTextFragment();
            getChildFragmentManager().beginTransaction().add(R.id.send_fragment_frame, sendTextFragment).commit();
        }

        return mainView;
    }
}

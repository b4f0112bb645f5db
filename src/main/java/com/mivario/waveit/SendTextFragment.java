/*
 * Sends the typed message as a text wave: after the checks, one saveWave POST carries a newly
 * generated code and the text. The send-in-progress flag in shared preferences, shared with the
 * file and image modes, is set before the request and cleared when it fails. On success the text
 * box is emptied and the code is passed to Utils.playSound. The arrow and mode buttons move the
 * pager to its first page or swap this fragment for the file or image variant in
 * send_fragment_frame.
 */
package com.mivario.waveit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.mivario.waveit.models.WaveDTO;
import com.mivario.waveit.requests.PostRequestInterface;
import com.mivario.waveit.requests.ServerRequest;
import com.mivario.waveit.utils.Constants;
import com.mivario.waveit.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The single onClick dispatches on the ids of the send button, the arrow and the two mode buttons
 * registered in initViews.
 */
public class SendTextFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity fragmentActivity;
    private View mainView;
    private ViewPager viewPager;
    private Button sendButton;
    private EditText sendText;
    private SharedPreferences sharedPreferences;
    private ImageButton leftButton;
    private ImageButton fileButton;
    private ImageButton imageButton;

    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Inflates the layout and initialises the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields survive activity recreation, while each new view is wired up again by initViews.
        setRetainInstance(true);
        fragmentActivity = getActivity();
        mainView = inflater.inflate(R.layout.fragment_send_text, container, false);
        // This preference file holds SENDING_FLAG, which the file and image send fragments also
        // check.
        sharedPreferences = fragmentActivity.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        initViews();
        return mainView;
    }

    /**
     * Initialise all views in the fragment
     */
    private void initViews() {
        // The pager is part of the activity layout, so it is reached through the activity.
        viewPager = fragmentActivity.findViewById(R.id.main_viewPager);
        sendButton = mainView.findViewById(R.id.sendText_button_sendWave);
        leftButton = mainView.findViewById(R.id.sendText_imageButton_leftArrow);
        fileButton = mainView.findViewById(R.id.sendText_imageButton_file);
        imageButton = mainView.findViewById(R.id.sendText_imageButton_image);

        sendText = mainView.findViewById(R.id.sendText_edit_text);

        sendButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        compositeDisposable.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.sendText_button_sendWave:
                // A send already in progress in any mode is refused first; then an empty box is
                // rejected, while text of only spaces is not empty and is sent.
                if (sharedPreferences.getBoolean(Constants.SENDING_FLAG, false)) {
                    Toast.makeText(fragmentActivity,
                            "A Wave is already being sent", Toast.LENGTH_SHORT).show();
                } else if (Strings.isNullOrEmpty(sendText.getText().toString())) {
                    Toast.makeText(fragmentActivity,
                            "Please enter a message", Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is set before the request is queued, so a second tap while it runs
                    // is refused.
                    sharedPreferences.edit().putBoolean(Constants.SENDING_FLAG, true).apply();
                    saveTextWave();
                }
                break;
            case R.id.sendText_imageButton_leftArrow:
                // Returns the activity's pager to its first page.
                viewPager.setCurrentItem(0);
                break;
            case R.id.sendText_imageButton_file:
                SendFileFragment sendFileFragment = new SendFileFragment();
                // The manager holding this fragment also holds send_fragment_frame, so replace
                // puts the file mode in its place.
                getFragmentManager().beginTransaction().replace(R.id.send_fragment_frame, sendFileFragment).commit();
                break;
            case R.id.sendText_imageButton_image:
                SendImageFragment sendImageFragment = new SendImageFragment();
                getFragmentManager().beginTransaction().replace(R.id.send_fragment_frame, sendImageFragment).commit();
                break;
        }
    }

    /**
     * Posts the message once with a new code, building a new Retrofit client on each call; the
     * callback shows the outcome.
     */
    private void saveTextWave() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PostRequestInterface postServer = retrofit.create(PostRequestInterface.class);

        WaveDTO waveDTO = new WaveDTO();
        final String code = Utils.generateCode();
        waveDTO.setCode(code);
        // The text is read again at send time, so it matches what the check in onClick saw.
        waveDTO.setText(sendText.getText().toString());

        ServerRequest serverRequest = new ServerRequest();
        serverRequest.setWaveDTO(waveDTO);

        Call<ResponseBody> call = postServer.saveWave(serverRequest);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(fragmentActivity,
                            "Wave sent successfully", Toast.LENGTH_SHORT).show();
                    // On success the box is emptied so the same message is not sent again by
                    // accident.
                    sendText.setText("");

                    // The same code that was posted is passed with the preferences to
                    // Utils.playSound.
                    Utils.playSound(code, sharedPreferences);
                } else {
                    Toast.makeText(fragmentActivity,
                            "Failed to send Wave", Toast.LENGTH_SHORT).show();
                    // An unsuccessful status clears the flag so the user can retry; the typed text
                    // is kept.
                    sharedPreferences.edit().putBoolean(Constants.SENDING_FLAG, false).apply();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or conversion error is reported the same way and also clears the flag.
                Toast.makeText(fragmentActivity,
                        "Failed to send Wave", Toast.LENGTH_SHORT).show();
                sharedPreferences.edit().putBoolean(Constants.SENDING_FLAG, false).apply();
                t.printStackTrace();
            }
        });
    }
}

/*
 * Listens to the microphone for a run of held notes and asks the server for the wave that the note
 * names spell, then shows the answer in a CustomDialog. A TarsosDSP dispatcher on its own thread
 * estimates the pitch of each audio buffer and hands it to the main thread as currentNote. A
 * handler loop on the main thread samples that value every 5 ms and builds the note sequence. The
 * listen and stop buttons only toggle the LISTENING_FLAG shared preference, which the loop reads
 * on each tick along with SENDING_FLAG.
 */
package com.mivario.waveit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.github.ybq.android.spinkit.SpinKitView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.mivario.waveit.models.Note;
import com.mivario.waveit.models.RowItem;
import com.mivario.waveit.models.WaveDTO;
import com.mivario.waveit.requests.GetRequestInterface;
import com.mivario.waveit.requests.ServerResponse;
import com.mivario.waveit.utils.Constants;
import com.mivario.waveit.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ListenFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity fragmentActivity;
    private View mainView;

    private ViewPager viewPager;
    private SharedPreferences sharedPreferences;
    private ImageButton rightButton;
    private TextView listeningText;
    private SpinKitView listeningSpinkit;
    private CircularImageView listenButton;
    private RelativeLayout buttonLayout;
    private TextView pushText;
    private Button stopButton;

    private Handler pollHandler;
    private Handler dialogHandler;
    private AudioDispatcher dispatcher;

    /**
     * A frequency of -1 marks no pitch; the poll skips ticks whose current note has it, so nothing
     * is counted before the first detection.
     */
    private Note currentNote = new Note(-1);
    private Note lastNote = new Note(-1);
    /**
     * Consecutive ticks on which the same note was sampled; a new note joins currentNoteSeq on the
     * tick its count goes from 4 to 5.
     */
    private int currentCount = 0;
    /**
     * Oldest note at the head and newest at the tail, held to at most six entries.
     */
    private Deque<Note> currentNoteSeq = new LinkedList<>();

    CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {

        // The instance and its note state survive configuration changes while the view is rebuilt,
        // so onCreateView can run again on the same object and start a fresh dispatcher and poll;
        // onDestroyView stops the previous ones.
        setRetainInstance(true);
        fragmentActivity = getActivity();
        mainView = layoutInflater.inflate(R.layout.fragment_listen, viewGroup, false);
        sharedPreferences = fragmentActivity.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        pollHandler = new Handler();
        dialogHandler = new Handler();
        initViews();
        startListening();
        processAudio();

        return mainView;
    }

    // The view starts listening and polling in onCreateView, so its end stops both
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dispatcher.stop();
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    private void initViews() {
        viewPager = fragmentActivity.findViewById(R.id.main_viewPager);
        rightButton = mainView.findViewById(R.id.listen_imageButton_rightArrow);
        listeningText = mainView.findViewById(R.id.listen_text_listening);
        listeningSpinkit = mainView.findViewById(R.id.listen_spinKit_listening);
        listenButton = mainView.findViewById(R.id.listen_button_listen);
        buttonLayout = mainView.findViewById(R.id.listen_layout_button);
        pushText = mainView.findViewById(R.id.listen_text_push);
        stopButton = mainView.findViewById(R.id.listen_button_stop);
        rightButton.setOnClickListener(this);
        listenButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor;
        switch (view.getId()) {
            case R.id.listen_imageButton_rightArrow:
                viewPager.setCurrentItem(1);
                break;
            case R.id.listen_button_listen:
                buttonLayout.setVisibility(View.GONE);
                pushText.setVisibility(View.GONE);
                listeningText.setVisibility(View.VISIBLE);
                listeningSpinkit.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                // The poll reads this flag on every tick, so the change takes effect on the next
                // tick without touching the audio thread.
                editor = sharedPreferences.edit();
                editor.putBoolean(Constants.LISTENING_FLAG, true);
                editor.apply();
                break;
            case R.id.listen_button_stop:
                buttonLayout.setVisibility(View.VISIBLE);
                pushText.setVisibility(View.VISIBLE);
                listeningText.setVisibility(View.GONE);
                listeningSpinkit.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                editor = sharedPreferences.edit();
                editor.putBoolean(Constants.LISTENING_FLAG, false);
                editor.apply();
                break;
            default:
                break;
        }
    }

    private void startListening() {
        // 22050 Hz sample rate, 1024-sample buffers and no overlap; the PitchProcessor below must
        // use the same rate and buffer size.
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(22050, 1024, 0);
        PitchDetectionHandler pitchDetectionHandler = (result, event) -> {
            // TarsosDSP reports -1 when it finds no pitch, and the int cast keeps that while
            // truncating real pitches to whole hertz; the write goes through runOnUiThread so the
            // main-thread poll is the only reader.
            final int frequency = (int) result.getPitch();
            fragmentActivity.runOnUiThread(() -> currentNote = new Note(frequency));
        };
        AudioProcessor pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 22050.0F, 1024, pitchDetectionHandler);
        dispatcher.addAudioProcessor(pitchProcessor);
        Thread audioThread = new Thread(dispatcher, "Audio Dispatcher");
        audioThread.start();
    }

    // Polls the detected pitch, keeps the last six stable notes and looks up a wave once a full sequence is heard
    private void processAudio() {
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An absent LISTENING_FLAG counts as listening, and an absent SENDING_FLAG as not
                // sending.
                if (currentNote.getFrequency() != -1 && sharedPreferences.getBoolean(Constants.LISTENING_FLAG, true) && !sharedPreferences.getBoolean(Constants.SENDING_FLAG, false)) {
                    // The check runs before this tick's count update, so it fires on the tick
                    // after a sixth note joined. Example with five notes stored: note A is sampled
                    // on ticks 1 to 5, and the count goes 1, 2, 3, 4. On tick 5 A is appended and
                    // the count becomes 5. On tick 6 the six names go to getWave, and the count
                    // moves on to 6.
                    if (currentNoteSeq.size() == 6 && currentCount == 5) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (Note note : currentNoteSeq) {
                            stringBuilder.append(note.getName());
                        }
                        getWave(stringBuilder.toString());
                    }
                    if (!lastNote.equals(currentNote)) {
                        currentCount = 1;
                        lastNote = currentNote;
                    } else {
                        Note lastNoteSeq = currentNoteSeq.peekLast();
                        // A held note is appended once, at count 4, and only if it differs from
                        // the tail; a note equal to the tail reaches count 5 without being
                        // appended.
                        if (currentCount < 4 || currentNote.equals(lastNoteSeq)) {
                            currentCount++;
                        } else {
                            if (currentNoteSeq.size() >= 6) {
                                currentNoteSeq.remove();
                            }
                            currentNoteSeq.add(currentNote);
                            currentCount++;
                        }
                    }
                }
                // Reschedules itself, so the loop runs until onDestroyView removes the handler's
                // callbacks.
                pollHandler.postDelayed(this, 5);
            }
        }, 5);
    }

    private void getWave(String signature) {
        // Retrofit delivers enqueue callbacks on the Android main thread, so onResponse can post
        // to dialogHandler and use the activity directly.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        GetRequestInterface getRequestInterface = retrofit.create(GetRequestInterface.class);

        Call<ServerResponse> call = getRequestInterface.getWave(signature);

        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    WaveDTO waveDTO = response.body().getWaveDTO();
                    List<String> filePaths = waveDTO.getFilePaths();
                    List<String> fileNames = waveDTO.getFileNames();
                    String text = waveDTO.getText();
                    List<RowItem> rowItems = new ArrayList<>();

                    if (filePaths != null && !filePaths.isEmpty() && fileNames != null && !fileNames.isEmpty()) {
                        List<String> downloadPaths = Utils.getDestPaths(fileNames);
                        // Row i pairs fileNames[i] with downloadPaths[i], so Utils.getDestPaths
                        // must return at least one path per name.
                        for (int i = 0; i < fileNames.size(); i++) {
                            rowItems.add(new RowItem(fileNames.get(i), downloadPaths.get(i)));
                        }
                        Utils.downloadFiles(filePaths, downloadPaths);}

                    // Runs whether or not files were attached, since CustomDialog falls back to
                    // the text when there are no rows; a failed call or an unsuccessful response
                    // shows nothing.
                    dialogHandler.postDelayed(() -> new CustomDialog(fragmentActivity, rowItems, text).show(), 500);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {}
        });
    }
}

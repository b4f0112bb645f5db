/*
 * Lets the user pick images from the device's image store, lists them, and sends them as one wave
 * in two phases. Each listed image is first uploaded through UploadService; once every upload has
 * succeeded, each image name is registered with the server under one generated code. The numTasks
 * field counts down the uploads, is reset to the list size, then counts down the registrations,
 * and reaching zero the second time reports success and clears the list. A send-in-progress flag
 * in shared preferences blocks a second send while set, and any failure clears it. The arrow and
 * mode buttons move the pager to its first page or swap this fragment for the text or file
 * variant.
 */
package com.mivario.waveit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.mivario.waveit.models.FilePath;
import com.mivario.waveit.models.RowItem;
import com.mivario.waveit.models.WaveDTO;
import com.mivario.waveit.models.WaveFile;
import com.mivario.waveit.requests.PostRequestInterface;
import com.mivario.waveit.requests.ServerRequest;
import com.mivario.waveit.requests.UploadService;
import com.mivario.waveit.utils.Constants;
import com.mivario.waveit.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The same onClick serves the add-image area, the send button, the arrow and both mode buttons
 * registered in initViews.
 */
public class SendImageFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity fragmentActivity;
    private View mainView;
    private ViewPager viewPager;
    private ListView list;
    private RelativeLayout addFileLayout;
    /**
     * Chosen images as RowItems keyed by file name; the list adapter reads this same list.
     */
    private List<RowItem> rowItems;
    private SendAdapter listAdapter;
    private UploadService service;
    private SharedPreferences sharedPreferences;
    private ProgressWheel uploadProgress;
    private Button sendButton;
    /**
     * Pending network calls of the current send, shared by the upload phase and the registration
     * phase.
     */
    private int numTasks;
    private ImageButton leftButton;
    private ImageButton textButton;
    private ImageButton fileButton;

    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Inflates the layout and initialises the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps its fields across activity recreation, but each new view
        // runs initViews, which starts rowItems over as an empty list.
        setRetainInstance(true);
        fragmentActivity = getActivity();
        mainView = inflater.inflate(R.layout.fragment_send_image, container, false);
        service = new UploadService();
        // Holds SENDING_FLAG, which the text and file send fragments read under the same key, so
        // only one send can be running across the three modes.
        sharedPreferences = fragmentActivity.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        initViews();
        return mainView;
    }

    /**
     * Initialise all views and adapters in the fragment
     */
    private void initViews() {
        // The pager is part of the activity layout, so it is found through the activity rather
        // than this fragment's view.
        viewPager = fragmentActivity.findViewById(R.id.main_viewPager);
        uploadProgress = mainView.findViewById(R.id.sendImage_progress_addFile);
        addFileLayout = mainView.findViewById(R.id.sendImage_layout_addFile);
        sendButton = mainView.findViewById(R.id.sendImage_button_sendWave);
        leftButton = mainView.findViewById(R.id.sendImage_imageButton_leftArrow);
        textButton = mainView.findViewById(R.id.sendImage_imageButton_text);
        fileButton = mainView.findViewById(R.id.sendImage_imageButton_file);

        list = mainView.findViewById(R.id.sendImage_list_file);
        rowItems = new ArrayList<>();
        listAdapter = new SendAdapter(fragmentActivity, rowItems);
        list.setAdapter(listAdapter);

        addFileLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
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
            case R.id.sendImage_layout_addFile:
                showImageChooser();
                break;
            case R.id.sendImage_button_sendWave:
                // A send already in progress in any send mode blocks this one.
                if (sharedPreferences.getBoolean(Constants.SENDING_FLAG, false)) {
                    Toast.makeText(fragmentActivity,
                            "A Wave is already being sent", Toast.LENGTH_SHORT).show();
                } else if (rowItems == null || rowItems.isEmpty()) {
                    Toast.makeText(fragmentActivity,
                            "Please select an image", Toast.LENGTH_SHORT).show();
                } else {
                    // Set before any upload is queued, so taps during the send are refused.
                    sharedPreferences.edit().putBoolean(Constants.SENDING_FLAG, true).apply();
                    uploadProgress.setVisibility(View.VISIBLE);
                    // Example: two images give numTasks 2; the registrations start only after the
                    // second successful upload.
                    numTasks = rowItems.size();

                    // A single code is shared by every image of this wave.
                    final String code = Utils.generateCode();

                    for (RowItem rowItem : rowItems) {
                        final String filePath = rowItem.getFilePath();
                        // All uploads are queued at once, one per row, and may finish in any
                        // order.
                        service.uploadFile(new File(filePath), new Callback<WaveFile>() {
                            @Override
                            public void onResponse(Call<WaveFile> call, Response<WaveFile> response) {
                                if (response.isSuccessful()) {
                                    numTasks--;
                                    // Once every image is uploaded, register each one with the wave code
                                    if (numTasks == 0) {
                                        // Reset for the second phase; saveImageWave's callback
                                        // lowers it once per successful registration.
                                        numTasks = rowItems.size();
                                        for (RowItem rowItem : rowItems) {
                                            saveImageWave(rowItem.getFileName(), code);
                                        }
                                    }
                                } else {
                                    // An unsuccessful status stops the send: the wheel is hidden,
                                    // the user is told, and the flag is cleared so another send
                                    // can start.
                                    uploadProgress.setVisibility(View.INVISIBLE);
                                    Toast.makeText(fragmentActivity,
                                            "Failed to send Wave", Toast.LENGTH_SHORT).show();
                                    sharedPreferences.edit().putBoolean(Constants.SENDING_FLAG, false).apply();
                                }
                            }

                            @Override
                            public void onFailure(Call<WaveFile> call, Throwable t) {
                                // A network or conversion error ends the send the same way.
                                uploadProgress.setVisibility(View.INVISIBLE);
                                Toast.makeText(fragmentActivity,
                                        "Failed to send Wave", Toast.LENGTH_SHORT).show();
                                sharedPreferences.edit().putBoolean(Constants.SENDING_FLAG, false).apply();
                                t.printStackTrace();
                            }
                        });
                    }
                }
                break;
            case R.id.sendImage_imageButton_leftArrow:
                // Returns the activity's pager to its first page.
                viewPager.setCurrentItem(0);
                break;
            case R.id.sendImage_imageButton_text:
                SendTextFragment sendTextFragment = new SendTextFragment();
                // The manager that holds this fragment also holds send_fragment_frame, so replace
                // swaps in the text mode in its place.
                getFragmentManager().beginTransaction().replace(R.id.send_fragment_frame, sendTextFragment).commit();
                break;
            case R.id.sendImage_imageButton_file:
                SendFileFragment sendFileFragment = new SendFileFragment();
                getFragmentManager().beginTransaction().replace(R.id.send_fragment_frame, sendFileFragment).commit();
                break;
        }
    }

    private void showImageChooser() {
        // ACTION_PICK on the external image store returns a single image URI in the result's data.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, Constants.PICK_IMAGE_REQUEST);
    }

    /**
     * Registers one uploaded image name under the wave code with a saveWave POST, building a new
     * Retrofit client on each call; the registration that brings numTasks to zero ends the send.
     */
    private void saveImageWave(String onlyFileName, final String code) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PostRequestInterface postServer = retrofit.create(PostRequestInterface.class);

        WaveDTO waveDTO = new WaveDTO();
        waveDTO.setCode(code);
        waveDTO.setFileName(onlyFileName);
        // The download address is BASE_DOWNLOAD_URL with the bare file name appended as is, so
        // b.jpg gives that constant followed directly by b.jpg.
        waveDTO.setFilePath(Constants.BASE_DOWNLOAD_URL + onlyFileName);

        ServerRequest serverRequest = new ServerRequest();
        serverRequest.setWaveDTO(waveDTO);

        Call<ResponseBody> call = postServer.saveWave(serverRequest);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Counts down the registrations; only the last success reports the wave as
                    // sent.
                    numTasks--;
                    if (numTasks == 0) {
                        uploadProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(fragmentActivity,
                                "Wave sent successfully", Toast.LENGTH_SHORT).show();
                        // The wave code and the preferences are handed to Utils.playSound.
                        Utils.playSound(code, sharedPreferences);
                        // The list is emptied and a new adapter set so the view shows no rows.
                        rowItems.clear();
                        listAdapter = new SendAdapter(fragmentActivity, rowItems);
                        list.setAdapter(listAdapter);
                    }
                } else {
                    // A failed registration ends the send like a failed upload and clears the
                    // flag.
                    uploadProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(fragmentActivity,
                            "Failed to send Wave", Toast.LENGTH_SHORT).show();
                    sharedPreferences.edit().putBoolean(Constants.SENDING_FLAG, false).apply();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                uploadProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(fragmentActivity,
                        "Failed to send Wave", Toast.LENGTH_SHORT).show();
                sharedPreferences.edit().putBoolean(Constants.SENDING_FLAG, false).apply();
            }
        });
    }

    /**
     * Image picker activity result listener
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("result");
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns another result code and adds nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.PICK_IMAGE_REQUEST:
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    // FilePath.getPath resolves the content URI to a file path; null or empty
                    // means the image cannot be listed.
                    String path = FilePath.getPath(fragmentActivity, uri);
                    if (Strings.isNullOrEmpty(path)) {
                        Toast.makeText(fragmentActivity,
                                "Invalid Image", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Example: a path ending in /DCIM/b.jpg gives b.jpg; with no slash,
                    // lastIndexOf gives -1 and the whole path is kept.
                    String onlyFileName = path.substring(path.lastIndexOf("/") + 1);
                    // Images are matched by file name only, so a same-named image from another
                    // folder is rejected too.
                    if (Utils.rowItemsContains(rowItems, onlyFileName)) {
                        Toast.makeText(fragmentActivity,
                                "Image already added", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    rowItems.add(new RowItem(onlyFileName, path));
                    // Setting a new adapter over the updated list makes the added row appear.
                    listAdapter = new SendAdapter(fragmentActivity, rowItems);
                    list.setAdapter(listAdapter);
                    break;
            }
        }
    }
}

package com.mx.solnevik.core.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mx.solnevik.core.R;
import com.mx.solnevik.core.ui.fragments.listeners.MediaDialogListener;

import java.io.IOException;

/**
 * Dialog with two seek bars on a 0-100 scale. One drives the music stream volume and the other the
 * system screen brightness, so it needs permission to write system settings.
 */
public class MediaDialogFragment extends DialogFragment {

    private LayoutInflater inflater;
    private View view;
    private AlertDialog.Builder builder;
    private TextView dialogTitle;
    private ImageView audioIcon;
    private ImageView brightnessIcon;
    private Button acceptButton;
    private Button extraButton;
    /**
     * These fields are set only by the factory methods and are not stored in arguments. A fragment
     * rebuilt through the default constructor keeps null titles, zero images and no listener.
     */
    public String alertTile;
    public String extraButtonTitle;
    public int audioImage;
    public int brightnessImage;
    public MediaDialogListener mediaDialogListener;
    public boolean cancelable;
    private SeekBar audioBar;
    private SeekBar brightnessBar;
    private AudioManager audioManager;
    private int currentVolume;
    private int maxVolume;
    private int totalVolumePercentage;
    private int totalBrightnessPercentage;
    private int currentBrightness;


    /**
     * Create a new instance of a MediaDialogFragment
     * @param context - context used to check the write settings permission and load the default values
     * @param mediaDialogListener - listener for the dialog
     * @throws IOException if the app is not allowed to write system settings
     */

    public static MediaDialogFragment newInstance(@NonNull Context context, MediaDialogListener mediaDialogListener) throws IOException{

        // Only API 23 and above have a runtime write-settings grant. Checking here raises the
        // error before any brightness write is attempted.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  !Settings.System.canWrite(context)) {
            throw new IOException(
                    context.getString(R.string.media_dialog_neutral_IOException),
                    new Throwable(context.getString(R.string.media_dialog_IOException))

            );
        } else {

            MediaDialogFragment fragment = new MediaDialogFragment();
            fragment.alertTile = context.getString(R.string.media_dialog_title);
            fragment.extraButtonTitle = context.getString(R.string.media_dialog_extra);
            fragment.audioImage = R.drawable.ic_audio;
            fragment.brightnessImage = R.drawable.ic_brightness;
            fragment.mediaDialogListener = mediaDialogListener;
            // Without values from the caller the dialog cannot be cancelled, so the user must
            // press accept.
            fragment.cancelable = false;

            return fragment;

        }

    }


    /**
     * commitAllowingStateLoss lets this run after state is saved, though the dialog may then be
     * lost on restore. An IllegalStateException is only printed, so the caller gets no signal.
     */
    public void show(FragmentManager manager, String tag) {

        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
        catch(IllegalStateException e){
            e.printStackTrace();
        }

    }

    /**
     * Create a new instance of a MediaDialogFragment From user information
     * @param alertTile - String to set the alert dialog Title
     * @param audioImage - drawable resource for the audio icon into the Dialog
     * @param brightnessImage - drawable resource for the brightness icon into the Dialog
     * @param cancelable - whether the dialog can be cancelled
     * @param extraButtonTitle - Title for the extra button in the specific dialog, null hides the button
     * @param mediaDialogListener - listener for the dialog
     * @throws IOException if the app is not allowed to write system settings
     */

    public static MediaDialogFragment newInstanceWithValues(@NonNull Context context, @NonNull String alertTile, int audioImage, int brightnessImage, boolean cancelable, String extraButtonTitle, MediaDialogListener mediaDialogListener) throws IOException {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  !Settings.System.canWrite(context)) {
            throw new IOException(
                    context.getString(R.string.media_dialog_neutral_IOException),
                    new Throwable(context.getString(R.string.media_dialog_IOException))

            );
        } else {

            MediaDialogFragment fragment = new MediaDialogFragment();
            fragment.alertTile = alertTile;
            fragment.audioImage = audioImage;
            fragment.brightnessImage = brightnessImage;
            fragment.extraButtonTitle = extraButtonTitle;
            fragment.mediaDialogListener = mediaDialogListener;
            fragment.cancelable = cancelable;

            return fragment;

        }



    }


    /*
     *This method needs to be overrided to initialize all the views elements
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        builder = new AlertDialog.Builder(getActivity());
        inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_setting_media, null);
        linkUIInstances();
        builder.setView(view);
        return builder.create();

    }


    /**
     * This runs after onCreateDialog, so the views are already linked. Their seek bar listeners
     * are attached before the bars are set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        assignValues();
        calculateCurrentVolume();
        calculateCurrentBrightness();

    }

    /**
     * Here we calculate the current value for the audio and set this value into the audio seek bar
     */
    private void calculateCurrentVolume(){

        // Get AudioManager object to access device audio and volume service
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // isStreamMute and ADJUST_UNMUTE need API 23. Older versions use setStreamMute instead.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_UNMUTE, 0);
            }
        } else {

            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }



        ///Set current Audio value to the system audio bar
        // The cast truncates. For example, volume 7 of max 15 gives 46.67, which becomes 46.
        totalVolumePercentage = (int) ((double) currentVolume / maxVolume * 100);
        // setProgress fires onProgressChanged, but the listener writes only the user's changes, so
        // the stream keeps its volume.
        audioBar.setProgress(totalVolumePercentage);

    }

    /**
     * Here the library is going to disable the auto brightness option if it is enable and calculate the current value of the brightness
     * and set this value into the brightness seek bar
     */
    private void calculateCurrentBrightness() {
        //Disable auto brightness
            Settings.System.putInt(getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        //Read current system brightness value (0-255)

            currentBrightness = Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0);


        //Set current Brightness value to the brightness bar
        // The cast truncates. For example, brightness 128 gives 50.19, which becomes 50.
        totalBrightnessPercentage = (int) (currentBrightness / 255.0 * 100);
        // This also fires the brightness listener, which writes only the user's changes.
        brightnessBar.setProgress(totalBrightnessPercentage);

    }

    /**
     * All the UI elements are initialized here
     */
    private void linkUIInstances() {

        dialogTitle = view.findViewById(R.id.tvTitleDialog);
        audioIcon = view.findViewById(R.id.ivAudioIcon);
        brightnessIcon = view.findViewById(R.id.ivBrightnessIcon);
        acceptButton = view.findViewById(R.id.btnAccept);
        extraButton = view.findViewById(R.id.btnExtraButton);
        audioBar = view.findViewById(R.id.seekAudio);
        brightnessBar = view.findViewById(R.id.seekBrightness);
        setListenersToSeekBars();

    }


    /**
     * This method set the listeners to seek bars
     */

    private void setListenersToSeekBars() {

            audioBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (fromUser) setMediaVolumeProgress(progress);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (!fromUser) return;
                    // Maps progress 0-100 onto the 0-255 brightness range. For example, 40 gives
                    // 102.0, and 100 gives 255.
                    Settings.System.putInt(getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, (int) (2.55 * progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing also runs onDismiss, so the listener receives both
                    // onDismissMediaDialog and onClickAcceptButton.
                    dismiss();
                    if(mediaDialogListener != null) mediaDialogListener.onClickAcceptButton();

                }
            });

        // A null title hides the extra button and leaves it without a click listener.
        if(extraButtonTitle != null){

            extraButton.setText(extraButtonTitle);
            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Unlike accept, this button leaves the dialog open.
                    if(mediaDialogListener != null) mediaDialogListener.onClickExtraButton();

                }
            });

        } else {
            extraButton.setVisibility(View.GONE);
        }

    }

    /**
     * @param progressAudioValue - when the user make a change in the audio value, here the library is going to set this information
     * into the media
     */

    private void setMediaVolumeProgress(int progressAudioValue) {

        // Scales progress 0-100 onto 0..maxVolume, truncated. With a max of 15, progress 50 gives
        // 7.5, which is set as 7.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) ((double) maxVolume / 100 * progressAudioValue), 0);

    }


    /**
     *  We set the dialog values into the Alert Dialog
     */
    private void assignValues() {

        dialogTitle.setText(alertTile);
        audioIcon.setImageResource(audioImage);
        brightnessIcon.setImageResource(brightnessImage);
        // Cancelability is applied here rather than at construction, and it uses the value set by
        // the factory.
        setCancelable(cancelable);

    }

    /**
     * This fires on every dismissal, including the accept button and a cancel when cancelable is
     * true.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mediaDialogListener != null) {
            mediaDialogListener.onDismissMediaDialog();
        }
    }

}

/*
 * Screen for a lullaby playlist: it lists the tracks LullabyPlayer holds, drives play, pause,
 * previous, next, clear and file import, and sets a sleep timer stored in AppPreferences. Player
 * and storage work goes to ThreadPoolHelper tasks while view changes stay on the UI thread, so
 * background paths such as clearPlaylist and onFileImported post back with runOnUiThread.
 * refreshPlaylist rebuilds the adapter whenever the list changes, and updateNowPlaying marks the
 * current track and play state. Imports arrive in onActivityResult, show a progress dialog, add
 * files in the background, then refresh and start the first track.
 */
package com.obmevia.babycam.server;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.utils.Lullaby;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.LastItemSkippingDivider;
import unnamed.LullabyPlayer;
import unnamed.ThreadPoolHelper;

public class LullabyActivity extends BannerAdsActivity {
    /**
     * Monitor held by refreshPlaylist so that adapter rebuilds and view swaps never overlap.
     */
    public final Object lock = new Object();

    /**
     * Timer choices in minutes, index-aligned with timerLabels; index 0 (0 minutes) means the
     * timer is off, so picking index 3 stores 20.
     */
    public final int[] timerMinutes = {0, 5, 10, 20, 30, 60, 120, 180};

    public Button pauseButton;
    public Button playButton;
    public Button playPauseButton;

    public Button sleepTimerButton;
    public Button sleepTimerToggle;

    public RecyclerView playlist;

    /**
     * Dialog labels built in onCreate, one per entry of timerMinutes and in the same order.
     */
    public CharSequence[] timerLabels;

    public LinearLayout listLayout;
    public LinearLayout emptyLayout;

    public TextView nameText;
    public TextView timerLabel;

    /**
     * Replaced by a new instance on every refreshPlaylist; updateNowPlaying only moves its
     * selection.
     */
    public ChoiceAdapter adapter;

    private void onSleepTimerClick(View view) {

        showTimerDialog();
    }

    private void onClearClick(View view) {

        showClearDialog();
    }

    /**
     * Runs on a worker thread: releases permissions through LullabyPlayer, installs an empty
     * playlist and stops playback, then posts refreshPlaylist to the UI thread because it touches
     * views.
     */
    public final void clearPlaylist() {

        LullabyPlayer.releaseAllPermissions();

        LullabyPlayer.setPlaylist(new ArrayList<>());

        LullabyPlayer.stopPlayback(true);

        runOnUiThread(this::refreshPlaylist);
    }

    /**
     * Positive button of the clear dialog; the clearing itself is moved off the UI thread.
     */
    public final void onClearConfirmed(DialogInterface dialogInterface, int i) {

        ThreadPoolHelper.submitTask(this::clearPlaylist);
    }

    /**
     * which is the tapped row, used as an index into timerMinutes. The timer is always reset, then
     * restarted only for a non-zero choice while a track is playing, so choosing 30 minutes while
     * paused just stores 30. The buttons and label are redrawn before the dialog closes.
     */
    public final void onTimerSelected(DialogInterface dialog, int which) {

        AppPreferences.setTimerMinutes(timerMinutes[which]);

        LullabyPlayer.resetTimer();

        if (which != 0 && LullabyPlayer.isPlaying())
            LullabyPlayer.startTimer();

        updateTimerUi();

        dialog.dismiss();
    }

    public void returnToServer() {

        startActivityWithTransition(ServerActivity.class);
    }

    /**
     * Both timer buttons switch between the off and on backgrounds from the stored minutes. The
     * label is the sleep_timer string, a newline, then either the lower-cased disabled text or the
     * plural minutes text; a stored 60 gives the plural form for 60.
     */
    @SuppressLint("SetTextI18n")
    public final void updateTimerUi() {

        try {
            int minutes = AppPreferences.getTimerMinutes();

            if (minutes == 0) {

                sleepTimerButton.setBackgroundResource(R.drawable.bg_timer_off);
                sleepTimerToggle.setBackgroundResource(R.drawable.bg_timer_off);

                timerLabel.setText(AppUtils.getStringSafe(R.string.sleep_timer) + "\n" + AppUtils.getStringSafe(R.string.timer_disabled).toLowerCase());
                return;
            }

            sleepTimerButton.setBackgroundResource(R.drawable.bg_timer_on);
            sleepTimerToggle.setBackgroundResource(R.drawable.bg_timer_on);

            timerLabel.setText(AppUtils.getStringSafe(R.string.sleep_timer) + "\n" + formatTimerLabel(minutes));
        } catch (Throwable e) {

            // Catch errors
            CrashHandler.recordError(e);
        }
    }

    /**
     * Rebuilds the list from LullabyPlayer's current tracks. An empty list hides the list and name
     * views, shows the empty layout and installs an empty adapter. Otherwise each track's file
     * name becomes a row and the stored position is preselected.
     */
    public final void refreshPlaylist() {

        synchronized (lock) {

            try {

                List<Lullaby> list = LullabyPlayer.getLullabies();

                // Stops once the activity is finishing, before any view is touched.
                if (isFinishing())
                    return;

                if (list.isEmpty()) {

                    listLayout.setVisibility(View.GONE);

                    nameText.setVisibility(View.GONE);

                    emptyLayout.setVisibility(View.VISIBLE);

                    adapter = new ChoiceAdapter(this, new ArrayList<>());
                } else {

                    listLayout.setVisibility(View.VISIBLE);

                    nameText.setVisibility(View.VISIBLE);

                    emptyLayout.setVisibility(View.GONE);

                    // Rows hold only file names, so a row's position equals the track's index in
                    // LullabyPlayer's list.
                    List<String> names = new ArrayList<>();

                    for (Lullaby l : list)
                        names.add(l.getFileName());

                    adapter = new ChoiceAdapter(this, names);

                    adapter.setSelectedPosition(AppPreferences.getMusicLullabyPosition());

                    // A tap resets the stored playing time to 0 before playing that position, both
                    // on a worker thread.
                    adapter.setOnItemClickListener(position ->

                            ThreadPoolHelper.submitTask(()->{

                                AppPreferences.setMusicLullabyPositionPlayingTime(0);

                                LullabyPlayer.playLullaby(position);
                            })
                    );
                }

                playlist.setAdapter(adapter);

                // Scrolls to the stored position in both branches, including when the adapter is
                // empty.
                playlist.scrollToPosition(AppPreferences.getMusicLullabyPosition());
            } catch (Throwable e) {

                // Catch errors
                CrashHandler.recordError(e);
            }
        }
    }

    /**
     * Asks before clearing; only the positive button acts, and the message is recorded as a
     * CrashHandler custom value just before the dialog is shown.
     */
    public void showClearDialog() {

        try {
            // Show confirmation dialog
            String message = AppUtils.getStringSafe(R.string.clear_lullabies_message);

            Dialog dialog = new MaterialAlertDialogBuilder(this)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.accept), this::onClearConfirmed)
                    .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), null)
                    .setMessage(message)
                    .setTitle(AppUtils.getStringSafe(R.string.clear_lullabies_title)).create();

            // The dialog is always built but is shown only while the activity is not finishing.
            if (!isFinishing()) {

                CrashHandler.setCustomValue("zm_dialog", message);

                dialog.show();
            }
        } catch (Throwable e) {

            // Catch errors
            CrashHandler.recordError(e);
        }
    }

    /**
     * Preselects the row whose minutes equal the stored value: a stored 30 gives index 4, and a
     * value missing from timerMinutes leaves index 0, the off row.
     */
    public final void showTimerDialog() {

        // Determine the currently selected timer index.
        int selectedIndex = 0;
        int currentMinutes = AppPreferences.getTimerMinutes();

        for (int i = 0; i < timerMinutes.length; i++) {

            if (timerMinutes[i] == currentMinutes) {
                selectedIndex = i;
                break;
            }
        }

        // Show a radio-button dialog with available timer options.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(AppUtils.getStringSafe(R.string.sleep_timer_title));
        builder.setSingleChoiceItems(timerLabels, selectedIndex, this::onTimerSelected);
        builder.create().show();
    }

    /**
     * Picks the plural minutes text by count and fills it with the number formatted by
     * AppUtils.formatCount.
     */
    public final String formatTimerLabel(int minutes) {

        return AppUtils.getPlural(R.plurals.minutes, minutes, AppUtils.formatCount(minutes));
    }

    /**
     * Views are looked up before updateTimerUi and refreshPlaylist run, since both write to them,
     * and LullabyPlayer.setActivity is called before the first refresh. An OutOfMemoryError sets
     * AppState.alarmScheduled, shows a toast and finishes; any other failure shows the error
     * dialog and finishes; both record the error.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Back press always returns to ServerActivity instead of the default behaviour.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {

                    returnToServer();
                }
            });

            setContentView(R.layout.activity_lullaby);

            // Build localized timer option labels.
            timerLabels = new CharSequence[]{
                    AppUtils.getStringSafe(R.string.timer_disabled),
                    formatTimerLabel(5),
                    formatTimerLabel(10),
                    formatTimerLabel(20),
                    formatTimerLabel(30),
                    formatTimerLabel(60),
                    formatTimerLabel(120),
                    formatTimerLabel(180)
            };

            bannerLayout = findViewById(R.id.banner_container);

            timerLabel = findViewById(R.id.timer_label);

            listLayout = findViewById(R.id.list_layout);
            emptyLayout = findViewById(R.id.empty_layout);

            playPauseButton = findViewById(R.id.button_play_pause);

            playPauseButton.setOnTouchListener(AppUtils.createPressFeedbackListener());

            // The player state is read when the task runs, not at click time, to choose between
            // pause and resume.
            playPauseButton.setOnClickListener(view -> ThreadPoolHelper.submitTask(()->{

                if (LullabyPlayer.isPlaying())
                    LullabyPlayer.pause();
                else
                    LullabyPlayer.resumeOrPlayDefault();
            }));

            sleepTimerToggle = findViewById(R.id.button_sleep_timer_toggle);

            sleepTimerToggle.setOnTouchListener(AppUtils.createPressFeedbackListener());

            sleepTimerToggle.setOnClickListener(this::onSleepTimerClick);

            Button previousButton = findViewById(R.id.button_previous);

            previousButton.setOnTouchListener(AppUtils.createPressFeedbackListener());

            previousButton.setOnClickListener(view -> ThreadPoolHelper.submitTask(LullabyPlayer::playPrevious));

            pauseButton = findViewById(R.id.button_pause);

            pauseButton.setOnTouchListener(AppUtils.createPressFeedbackListener());

            pauseButton.setOnClickListener(view -> ThreadPoolHelper.submitTask(LullabyPlayer::pause));

            playButton = findViewById(R.id.button_play);

            playButton.setOnTouchListener(AppUtils.createPressFeedbackListener());

            playButton.setOnClickListener(view -> ThreadPoolHelper.submitTask(LullabyPlayer::resume));

            Button nextButton = findViewById(R.id.button_next);

            nextButton.setOnTouchListener(AppUtils.createPressFeedbackListener());

            nextButton.setOnClickListener(view -> ThreadPoolHelper.submitTask(LullabyPlayer::playNext));

            Button clearButton = findViewById(R.id.button_clear);

            clearButton.setOnTouchListener(AppUtils.createPressFeedbackListener());

            clearButton.setOnClickListener(this::onClearClick);

            sleepTimerButton = findViewById(R.id.button_sleep_timer);

            sleepTimerButton.setOnTouchListener(AppUtils.createPressFeedbackListener());

            // Runs only after sleepTimerButton, sleepTimerToggle and timerLabel are assigned, as
            // it sets their backgrounds and text.
            updateTimerUi();

            sleepTimerButton.setOnClickListener(this::onTimerButtonClick);

            nameText = findViewById(R.id.text_name);

            playlist = findViewById(R.id.playlist);

            LinearLayoutManager manager = new LinearLayoutManager(this);

            playlist.setLayoutManager(manager);

            playlist.addItemDecoration(new LastItemSkippingDivider(this, manager.getOrientation()));

            Button seconds = findViewById(R.id.button_add);

            seconds.setOnTouchListener(AppUtils.createPressFeedbackListener());

            // Unlike the playback buttons, the add button calls LullabyPlayer on the UI thread.
            seconds.setOnClickListener(view -> LullabyPlayer.openFilePicker());

            LullabyPlayer.setActivity(this);

            // Needs nameText, playlist, listLayout and emptyLayout, all assigned above.
            refreshPlaylist();
        } catch (OutOfMemoryError e) {

            // Out of memory
            AppState.alarmScheduled = true;

            showToast(AppUtils.getStringSafe(R.string.out_of_memory));

            // Catch error
            CrashHandler.recordError(e);

            finish();
        } catch (Throwable e) {

            // Show error
            showErrorDialog();

            // Catch error
            CrashHandler.recordError(e);

            finish();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // Each time the screen becomes visible, marks the stored position and the current play
        // state.
        updateNowPlaying(AppPreferences.getMusicLullabyPosition(), LullabyPlayer.isPlaying());
    }

    @Override
    public void onUserLeaveHint() {

        super.onUserLeaveHint();

        // Progress is saved on a worker thread when the user leaves the screen, for example by
        // pressing Home.
        ThreadPoolHelper.submitTask(LullabyPlayer::saveProgress);
    }

    public final void onTimerButtonClick(View view) {

        showTimerDialog();
    }

    /**
     * Runs on a worker thread started from onActivityResult; it resets the stored playing time,
     * adds the picked files, then finishes on the UI thread.
     */
    public final void onFileImported(Intent data) {

        AppPreferences.setMusicLullabyPositionPlayingTime(0);

        LullabyPlayer.addFromIntent(data);

        runOnUiThread(this::onImportFinished);
    }

    /**
     * Refreshes the list, closes the progress dialog opened in onActivityResult, and starts track
     * 0 in the background.
     */
    public final void onImportFinished() {

        refreshPlaylist();

        hideProgressDialog();

        ThreadPoolHelper.submitTask(()-> LullabyPlayer.playLullaby(0));
    }

    /**
     * With tracks present, shows the name at index, prefixed while playing, swaps pause and play
     * button visibility and moves the adapter selection. An index outside the list throws in
     * list.get before any view changes and ends in the outer catch. With no tracks, only the
     * play/pause button background changes.
     */
    public void updateNowPlaying(int index, boolean isPlaying) {

        try {
            List<Lullaby> list = LullabyPlayer.getLullabies();

            if (list != null && !list.isEmpty()) {

                String text = list.get(index).getFileName();

                if (isPlaying)
                    text = "\ud83c\udfb6 " + text;

                nameText.setText(text);

                nameText.setVisibility(View.VISIBLE);

                listLayout.setVisibility(View.VISIBLE);

                try {
                    if (isPlaying) {

                        pauseButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    } else {

                        pauseButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }

                    // Guards the case where no adapter has been built yet.
                    if (adapter != null)
                        adapter.setSelectedPosition(index);
                } catch (Throwable e) {

                    // Catch errors
                    CrashHandler.recordError(e);
                }
            } else {

                try {
                    if (isPlaying)
                        playPauseButton.setBackgroundResource(R.drawable.button_playing);
                    else
                        playPauseButton.setBackgroundResource(R.drawable.button_not_playing);
                } catch (Throwable e) {

                    // Catch errors
                    CrashHandler.recordError(e);
                }
            }
        } catch (Throwable e) {

            // Catch errors
            CrashHandler.recordError(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 110 with RESULT_OK is handled; the progress dialog shown here is
        // closed by onImportFinished.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {

            showProgressDialog(null, "\ud83c\udfb6 " + AppUtils.getStringSafe(R.string.importing_lullabies), false);

            ThreadPoolHelper.submitTask(() -> onFileImported(data));
        }
    }
}

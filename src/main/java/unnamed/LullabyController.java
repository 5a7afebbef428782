/*
 * Serves the remote lullaby commands: changing the volume, skipping forward or back, and toggling
 * playback. Each command answers with a LullabyResponse built from LullabyPlayer's state after the
 * action. The skip and toggle methods return a bare STOP response without touching the player when
 * LullabyPlayer has no activity; otherwise they refresh the server activity's lullaby state before
 * reading the player.
 */
package unnamed;

import com.obmevia.babycam.domain.lullaby.LullabyResponse;
import com.obmevia.babycam.domain.lullaby.LullabyStatus;
import com.obmevia.babycam.server.ServerActivity;

public class LullabyController {

    /**
     * Applies the percentage whether or not a player activity exists; any throwable is recorded
     * and null is returned, whereas the other three methods let exceptions propagate.
     */
    public static LullabyResponse changeVolume(int lullabyVolume){
        try {
            AudioUtils.setVolumePercentWithUi(lullabyVolume);
            LullabyStatus lullabyStatus = LullabyPlayer.isPlaying() ? LullabyStatus.PLAY : LullabyStatus.STOP;
            return LullabyResponse.builder()
                    .status(lullabyStatus)
                    .nameSong(LullabyPlayer.getCurrentFileName())
                    .musicControls(LullabyPlayer.canSkip())
                    .build();
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return null;
    }

    public static LullabyResponse playNext(ServerActivity serverActivity){
        // The response carries only STOP; the song name and the controls flag stay unset.
        if (LullabyPlayer.getActivity() == null) {
            return LullabyResponse.builder()
                    .status(LullabyStatus.STOP)
                    .build();
        }

        LullabyPlayer.playNext();
        // State is read after the skip and the UI refresh, so the reply shows the new file name
        // and PLAY or STOP as it stands now.
        serverActivity.updateLullabyState();
        LullabyStatus lullabyStatus = LullabyPlayer.isPlaying() ? LullabyStatus.PLAY : LullabyStatus.STOP;
        return LullabyResponse.builder()
                .status(lullabyStatus)
                .nameSong(LullabyPlayer.getCurrentFileName())
                .musicControls(LullabyPlayer.canSkip())
                .build();
    }

    public static LullabyResponse playPrevious(ServerActivity serverActivity){
        if (LullabyPlayer.getActivity() == null) {
            return LullabyResponse.builder()
                    .status(LullabyStatus.STOP)
                    .build();
        }

        LullabyPlayer.playPrevious();
        serverActivity.updateLullabyState();

        LullabyStatus lullabyStatus = LullabyPlayer.isPlaying() ? LullabyStatus.PLAY : LullabyStatus.STOP;
        return LullabyResponse.builder()
                .status(lullabyStatus)
                .nameSong(LullabyPlayer.getCurrentFileName())
                .musicControls(LullabyPlayer.canSkip())
                .build();
    }

    public static LullabyResponse toggleStartStop(ServerActivity serverActivity){
        if (LullabyPlayer.getActivity() == null) {
            return LullabyResponse.builder()
                    .status(LullabyStatus.STOP)
                    .build();
        }

        // Same order as the skip methods: act, refresh the server activity, then report the
        // resulting state.
        LullabyPlayer.togglePlayback();
        serverActivity.updateLullabyState();
        LullabyStatus lullabyStatus = LullabyPlayer.isPlaying() ? LullabyStatus.PLAY : LullabyStatus.STOP;
        return LullabyResponse.builder()
                .status(lullabyStatus)
                .nameSong(LullabyPlayer.getCurrentFileName())
                .musicControls(LullabyPlayer.canSkip())
                .build();
    }
}

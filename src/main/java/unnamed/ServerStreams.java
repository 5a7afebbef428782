/*
 * Static entry points for server setup and stream access; both pass the given activity to
 * RecordingStreams.
 */
package unnamed;

import com.obmevia.babycam.server.ServerActivity;

import java.io.InputStream;

public class ServerStreams {

    public static void initServer(ServerActivity activity) {
        RecordingStreams.clearRecordings(activity);
    }
    
    public static InputStream getStream(ServerActivity activity) {
        return RecordingStreams.openRecordingStream(activity);
    }

}

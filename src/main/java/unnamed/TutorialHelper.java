/*
 * Highlights the server screen's QR image with a Spotlight overlay holding a description and a
 * next control that ends it. The static tutorialEnabled flag and a saved preference mark it as
 * shown, so it starts at most once per process. Errors go to CrashHandler.
 */
package unnamed;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.obmevia.babycam.R;
import com.obmevia.babycam.server.ServerActivity;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.Target;
import com.takusemba.spotlight.shape.RoundedRectangle;

public class TutorialHelper {

    public static boolean tutorialEnabled = true;

    public static void showTutorial(final ServerActivity activity) {
        try {
            View view = activity.findViewById(R.id.qr_image);
            if (!tutorialEnabled) return;
            // The image must exist, be visible and carry a tag; otherwise nothing changes and a
            // later call can try again.
            if (view == null || view.getVisibility() != View.VISIBLE || view.getTag() == null) return;

            // Both markers are set before any overlay work, so no retry happens in this process
            // even if a later step throws.
            tutorialEnabled = false;
            AppPreferences.setShowedTutorialQrServer(true);
            View overlay = activity.getLayoutInflater().inflate(R.layout.tutorial_overlay, null);

            TextView titleTextView = overlay.findViewById(R.id.tutorialTitle);
            TextView descriptionTextView = overlay.findViewById(R.id.tutorialDescription);
            View nextView = overlay.findViewById(R.id.tutorialNext);
            descriptionTextView.setText(AppUtils.getStringSafe(R.string.tutorialQrServerDescription));

            int cornerRadius = 20;
            int padding = 40;

            // Padding is added to the view's pixel size, so a 200 by 100 view gets a 240 by 140
            // shape with corner radius 20; the height is passed before the width.
            float width = view.getWidth() + padding;
            float height = view.getHeight() + padding;

            Target target = new Target.Builder()
                    .setAnchor(view)
                    .setShape(new RoundedRectangle(height, width, cornerRadius))
                    .setOverlay(overlay)
                    .build();

            Spotlight spotlight = new Spotlight.Builder(activity)
                    .setTargets(target)
                    .setBackgroundColorRes(R.color.spotlightBackground)
                    .setDuration(1000L)
                    .setAnimation(new DecelerateInterpolator(2f))
                    .build();

            spotlight.start();
            // Tapping next calls finish() on the spotlight started just above.
            nextView.setOnClickListener(v -> spotlight.finish());
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }
}

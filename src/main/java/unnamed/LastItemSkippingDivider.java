/*
 * Draws a divider below each RecyclerView item except the last. getItemOffsets reserves the
 * divider's space for every item but the adapter's final one, and onDraw paints the drawable under
 * each attached child but the last one on screen, through drawDivider.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class LastItemSkippingDivider extends DividerItemDecoration {

    public LastItemSkippingDivider(final Context context, final int orientation) {
        super(context, orientation);
    }

    /**
     * Spans the parent's width minus its horizontal padding and starts just below the child's
     * bottom margin, with the drawable's intrinsic height; a child ending at 300 with margin 8 and
     * a 2-pixel drawable gets 308 to 310.
     */
    public final void drawDivider(final Canvas c, final RecyclerView recyclerView, final View child) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
        child.getLayoutParams();
        final int startX = recyclerView.getPaddingLeft();
        final int endX = recyclerView.getWidth() - recyclerView.getPaddingRight();
        final int top = child.getBottom() + params.bottomMargin;
        final int bottom = top + getDrawable().getIntrinsicHeight();
        getDrawable().setBounds(startX, top, endX, bottom);
        getDrawable().draw(c);
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect,
                               @NonNull final View view,
                               @NonNull final RecyclerView parent,
                               @NonNull final RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final int last = state.getItemCount() - 1;
        // The final adapter item gets an empty offset, so no space is reserved below it.
        if (position == last) {
            outRect.set(0, 0, 0, 0);
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }

    }

    @Override
    public void onDraw(@NonNull final Canvas c, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        c.save();
        final int count = parent.getChildCount();

            // Stops at count - 1, so the last attached child gets no divider.
            for (int i = 0; i < count - 1; i++) {
                drawDivider(c, parent, parent.getChildAt(i));
            }

        c.restore();
    }

}

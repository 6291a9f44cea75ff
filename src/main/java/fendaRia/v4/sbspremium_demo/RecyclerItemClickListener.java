/*
 * Turns single taps on a RecyclerView's rows into item-click callbacks that carry the tapped child
 * view and its adapter position. Every touch passes through onInterceptTouchEvent, which finds the
 * child under the touch and feeds the event to a GestureDetector. Only the up event that completes
 * a single tap fires the callback.
 */
package fendaRia.v4.sbspremium_demo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    GestureDetector gestureDetector;
    private final OnItemClickListener listener;

    public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }

        // Returning false leaves every gesture with the RecyclerView and its rows, so scrolling
        // and row views keep receiving touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Empty
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Empty
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

// Stand-in for android.support.wearable.view.WearableListView (Android Wear support UI library, not
// served by any registry here): a vertical RecyclerView whose tapped rows go to a ClickListener.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class WearableListView extends RecyclerView {

    private ClickListener clickListener;
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private int centralPosition = NO_POSITION;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // Every row shown gets a click handler that reports its holder.
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick((ViewHolder) getChildViewHolder(v));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                child.setOnClickListener(null);
            }
        });
        // The RecyclerView's scroll events are handed on to the listeners added here.
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener l : scrollListeners) {
                    l.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int offset = computeVerticalScrollOffset();
                View central = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
                int position = central == null ? NO_POSITION : getChildAdapterPosition(central);
                for (OnScrollListener l : scrollListeners) {
                    l.onScroll(dy);
                    l.onAbsoluteScrollChange(offset);
                    if (position != centralPosition) {
                        l.onCentralPositionChanged(position);
                    }
                }
                centralPosition = position;
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Adapter whose holders are this list's ViewHolder. */
    public abstract static class Adapter extends RecyclerView.Adapter<WearableListView.ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onClick gets the holder of a tapped row. The rows here start at the top of the list, so there
     * is no empty region above them and onTopEmptyRegionClick is not called.
     */
    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }
}

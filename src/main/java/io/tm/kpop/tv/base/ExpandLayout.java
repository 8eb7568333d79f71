package io.tm.kpop.tv.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that expands (shows) and collapses (hides) and tells its listener. The animate flag is
 * accepted for the callers' sake; the change is immediate either way.
 */
public class ExpandLayout extends FrameLayout {

    private ExpandLayoutListener listener;

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand(boolean animate) {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onExpanded();
        }
    }

    public void collapse(boolean animate) {
        setVisibility(GONE);
        if (listener != null) {
            listener.onCollapsed();
        }
    }

    public void setExpandLayoutListener(ExpandLayoutListener listener) {
        this.listener = listener;
    }

    public interface ExpandLayoutListener {
        void onExpanded();

        void onCollapsed();
    }
}

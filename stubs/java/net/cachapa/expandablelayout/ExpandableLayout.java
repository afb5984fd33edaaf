/*
 * Stand-in for ExpandableLayout (net.cachapa.expandablelayout is not served): a FrameLayout that,
 * like the real one by default, starts collapsed and shows its content on expand() (without the
 * real one's animation).
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public ExpandableLayout(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void expand() {
        setVisibility(VISIBLE);
    }
}

// Stand-in for the BGABanner carousel view (cn.bingoogolapple.bgabanner), which no Maven registry
// serves: it shows the views it is given one at a time, turning to the next every few seconds.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.List;

public class BGABanner extends ViewFlipper {

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setAutoStart(true);
    }

    public void setViews(List<View> views) {
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
    }
}

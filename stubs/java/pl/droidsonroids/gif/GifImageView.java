/*
 * Stand-in for the GIF library's GifImageView: an ImageView that shows the GifDrawable set on it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    /**
     * Unlike the library's GifImageView, a GIF named as src or background in the layout is not
     * decoded into a GifDrawable here, so plain ImageView handling applies.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.bralarel.nowcandriver.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A round image view that loads its picture from a URL through Volley's ImageLoader. It is a
 * CircleImageView, so a layout can give it to screens that look the view up as either class.
 */
public class CircledNetworkImageView extends CircleImageView {

    private ImageLoader.ImageContainer imageContainer;

    public CircledNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cancels the previous load, if any, and shows the image at url once it arrives. A failed load
     * leaves the current image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }
        imageContainer = imageLoader.get(url, ImageLoader.getImageListener(this, 0, 0));
    }
}

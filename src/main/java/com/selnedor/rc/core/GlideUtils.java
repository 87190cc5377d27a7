/*
 * Static entry points that cast Glide.with results to GlideRequestManager; the cast throws
 * ClassCastException if Glide returns another RequestManager type.
 */
package com.selnedor.rc.core;

import android.content.Context;
import android.view.View;
import com.bumptech.glide.Glide;

public final class GlideUtils {
    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
    public static GlideRequestManager with(View view) {
        return (GlideRequestManager) Glide.with(view);
    }
}

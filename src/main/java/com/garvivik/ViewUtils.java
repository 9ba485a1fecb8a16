package com.garvivik;

import android.view.View;

public class ViewUtils {

    /** Returns the view with the given id inside parent, or null. */
    public static View find(View parent, int id) {
        return parent.findViewById(id);
    }
}

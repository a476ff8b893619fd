package com.selraria.kiyplayer.Toolbar;

import android.content.Context;
import android.util.TypedValue;

/**
 * Heights in pixels of the bars above the content, used to size the artwork and the now-playing
 * sheet.
 */
public class Toolbar {

    // the theme's action bar height, e.g. 56 dp, which is 168 px at 3x
    public int getHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    // the system's status bar height, e.g. 24 dp, which is 72 px at 3x
    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return 0;
    }
}

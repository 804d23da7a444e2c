/*
 * Adds a bottom gap under every item, read from the caller's map on each layout pass, so later map
 * changes take effect.
 */
package com.ke51.selservice.adapter.recycleradapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Space below each row, in px, under the key "bottom_decoration".
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final HashMap<String, Integer> mSpaces;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaces) {
        mSpaces = spaces;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A missing key gives no gap; the other three sides are always 0.
        Integer bottom = mSpaces.get("bottom_decoration");
        outRect.set(0, 0, 0, bottom == null ? 0 : bottom);
    }
}

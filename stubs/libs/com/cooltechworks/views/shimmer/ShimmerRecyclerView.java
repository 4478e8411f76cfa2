// Stand-in for com.cooltechworks.views.shimmer.ShimmerRecyclerView (shimmerrecyclerview 1.3),
// written here for Koneksiku; it is not the real library. showShimmerAdapter() shows a few plain
// grey placeholder rows (no animation) until the real adapter is set, which replaces them.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reads none of the shimmer attributes passed in attrs (demo layout, child count), unlike the real
 * class, which reads them, so every placeholder is a plain grey row and the row count stays fixed
 * at PLACEHOLDER_ROWS.
 */
public class ShimmerRecyclerView extends RecyclerView {
    private static final int PLACEHOLDER_ROWS = 5;
    private static final int ROW_HEIGHT_DP = 80;
    private static final int ROW_MARGIN_DP = 4;

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showShimmerAdapter() {
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        setAdapter(new PlaceholderAdapter());
    }

    private static final class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            int margin = Math.round(ROW_MARGIN_DP * density);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.round(ROW_HEIGHT_DP * density));
            params.setMargins(margin, margin, margin, margin);
            View row = new View(parent.getContext());
            row.setLayoutParams(params);
            row.setBackgroundColor(Color.LTGRAY);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_ROWS;
        }
    }
}

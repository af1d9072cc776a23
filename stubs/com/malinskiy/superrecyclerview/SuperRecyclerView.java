// Stand-in for SuperRecyclerView: a RecyclerView in a FrameLayout, with the empty view given by the layout
// attribute layout_empty (hidden until the code shows it).
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SuperRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private View emptyView;

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The attribute belongs to the app's resources (declare-styleable "superrecyclerview").
        int emptyAttr = getResources().getIdentifier("layout_empty", "attr", context.getPackageName());
        if (emptyAttr != 0) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[] {emptyAttr});
            int emptyLayout = array.getResourceId(0, 0);
            array.recycle();
            if (emptyLayout != 0) {
                emptyView = LayoutInflater.from(context).inflate(emptyLayout, this, false);
                emptyView.setVisibility(View.GONE);
                addView(emptyView);
            }
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /** addItemDecoration */
    public void a(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public View getEmptyView() {
        return emptyView;
    }
}

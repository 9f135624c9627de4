package eu.davidea.flexibleadapter.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Stand-in for FlexibleAdapter's item (the only served build, 5.1.0, needs Java 21 to load): an
 * item names its row layout, makes the row's holder and fills it.
 */
public interface IFlexible<VH extends RecyclerView.ViewHolder> {
    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter);

    void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads);
}

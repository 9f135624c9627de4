package eu.davidea.flexibleadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for FlexibleAdapter (the only served build, 5.1.0, needs Java 21 to load): a list of
 * items, each drawn in its own row layout, and a click listener for the rows.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A row was tapped; true when the tap activated the row. */
    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);
    }

    private final List<T> items = new ArrayList<>();
    public OnItemClickListener mItemClickListener;

    public FlexibleAdapter(List<T> items) {
        if (items != null) this.items.addAll(items);
    }

    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) mItemClickListener = (OnItemClickListener) listener;
        return this;
    }

    public void updateDataSet(List<T> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource is used as the view type, unlike FlexibleAdapter, which asks each
        // item for its own view type.
        return items.get(position).getLayoutRes();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (T item : items) {
            if (item.getLayoutRes() == viewType) return item.createViewHolder(view, (FlexibleAdapter<IFlexible>) this);
        }
        throw new IllegalStateException("No item for layout " + viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Payloads are always empty, unlike FlexibleAdapter, which passes RecyclerView's
        // partial-update payloads.
        items.get(position).bindViewHolder((FlexibleAdapter<IFlexible>) this, holder, position, Collections.emptyList());
    }
}

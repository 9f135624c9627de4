package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** Stand-in for FlexibleAdapter's holder (the served 5.1.0 needs Java 21): a tap on the row goes to the adapter's click listener. */
public class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final FlexibleAdapter adapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (adapter.mItemClickListener != null && position != RecyclerView.NO_POSITION) {
            adapter.mItemClickListener.onItemClick(view, position);
        }
    }
}

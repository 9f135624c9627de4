/*
 * Holds the views of one totals row in a RecyclerView. The constructor looks up the caption, value
 * and separator once, and the setters only write into those cached views.
 */
package com.tellalio.android.argus.insights.totals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;

public class TotalHolder extends RecyclerView.ViewHolder {

    private final TextView caption;
    private final TextView value;
    private final View separator;

    public TotalHolder(View itemView) {
        super(itemView);

        caption = itemView.findViewById(R.id.txt_caption);
        value = itemView.findViewById(R.id.txt_total_value);
        // The separator id comes from the com.tellalio.instantheartrate.full R class.
        separator = itemView.findViewById(com.tellalio.instantheartrate.full.R.id.separator);
    }

    public void setCaption(String caption) {
        this.caption.setText(caption);
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    public void setSeparatorVisibility(boolean visible) {
        // GONE also removes the separator's space from the layout, which INVISIBLE would not do.
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}

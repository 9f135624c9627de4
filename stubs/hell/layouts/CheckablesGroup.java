/*
 * Stand-in for the unpublished "hell" layouts library: a row of checkable views of which one at a
 * time is checked; checking one unchecks the others and tells the listener.
 */
package hell.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import hell.views.Checkable;

public class CheckablesGroup extends LinearLayout {

    public interface OnItemCheckedChangeListener {
        void onItemCheckedChanged(CheckablesGroup group, int checkedId);
    }

    private final List<Checkable> checkables = new ArrayList<>();
    private int checkedId = View.NO_ID;
    private OnItemCheckedChangeListener listener;

    public CheckablesGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof Checkable) {
            checkables.add((Checkable) child);
            ((Checkable) child).setOnCheckedChangeListener((checkable, checked) -> {
                if (checked) {
                    onChecked(checkable);
                } else if (((View) checkable).getId() == checkedId) {
                    checkedId = View.NO_ID;
                }
            });
        }
    }

    private void onChecked(Checkable checked) {
        checkedId = ((View) checked).getId();
        for (Checkable other : new ArrayList<>(checkables)) {
            if (other != checked) {
                other.setChecked(false);
            }
        }
        if (listener != null) {
            listener.onItemCheckedChanged(this, checkedId);
        }
    }

    public int getCheckedId() {
        return checkedId;
    }

    public List<Checkable> getCheckables() {
        return checkables;
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        this.listener = listener;
    }
}

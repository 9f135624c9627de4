/* Stand-in for the unpublished "hell" views library: a text that a tap checks; checked shows as selected. */
package hell.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CheckableTextView extends TextView implements Checkable {
    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        if (!checked) {
            setChecked(true);
        }
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        setSelected(checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}

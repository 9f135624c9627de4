/* Stand-in for the unpublished "hell" views library: an image that a tap checks and unchecks; checked shows as activated. */
package hell.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {
    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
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
        setActivated(checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}

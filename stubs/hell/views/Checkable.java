/* Stand-in for the unpublished "hell" views library: a view that can be checked. */
package hell.views;

public interface Checkable {
    boolean isChecked();

    void setChecked(boolean checked);

    /** Told when the checked state changes. */
    interface OnCheckedChangeListener {
        void onCheckedChanged(Checkable checkable, boolean checked);
    }

    void setOnCheckedChangeListener(OnCheckedChangeListener listener);
}

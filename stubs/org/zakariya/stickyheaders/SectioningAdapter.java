/*
 * Stand-in for the stickyheaders library's SectioningAdapter (not served): a RecyclerView adapter
 * over sections, each laid out as its header, its items and its footer, one after another (no
 * sticky headers, so no ghost headers are made).
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return null;
    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        return null;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return null;
    }

    /**
     * This stub returns null and never calls it, while the library's default wraps an empty View
     * for each ghost header row.
     */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerType) {
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
    }

    /** Nothing selects items here, so none is selected. */
    public boolean isSectionItemSelected(int sectionIndex, int itemIndex) {
        // The library instead answers from the selection state it keeps for each item; this stub
        // always reports false.
        return false;
    }

    /** {type, section, index in section} of an adapter position. */
    private int[] locate(int position) {
        for (int section = 0; section < getNumberOfSections(); section++) {
            if (doesSectionHaveHeader(section)) {
                if (position-- == 0) {
                    return new int[]{TYPE_HEADER, section, 0};
                }
            }
            int items = getNumberOfItemsInSection(section);
            if (position < items) {
                return new int[]{TYPE_ITEM, section, position};
            }
            position -= items;
            if (doesSectionHaveFooter(section)) {
                if (position-- == 0) {
                    return new int[]{TYPE_FOOTER, section, 0};
                }
            }
        }
        throw new IndexOutOfBoundsException("No row at that position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getNumberOfSections(); section++) {
            count += getNumberOfItemsInSection(section)
                    + (doesSectionHaveHeader(section) ? 1 : 0) + (doesSectionHaveFooter(section) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type passed on is always 0 here, whereas the library passes the user type it gets
        // from getSectionHeaderUserType, getSectionFooterUserType or getSectionItemUserType.
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, 0);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, 0);
            default:
                return onCreateItemViewHolder(parent, 0);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] at = locate(position);
        switch (at[0]) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, at[1], 0);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((FooterViewHolder) holder, at[1], 0);
                break;
            default:
                onBindItemViewHolder((ItemViewHolder) holder, at[1], at[2], 0);
        }
    }
}

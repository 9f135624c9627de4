/*
 * Multi-choice tag picker built from fragment arguments. newInstance packs the built-in tags,
 * custom tags, current selection, texts and the "no tags" row. onCreateDialog turns them into a
 * checklist whose state lives in one Boolean array, shared by the click handler and the OK
 * handler. OK reports the ids of the checked tags, in list order, to the first listener it finds.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Picks tags from a list whose first row, "no tags", clears the choice. OK hands the chosen tag ids
 * to the parent fragment or the activity.
 */
class AddTagsDialogFragment : DialogFragment() {

    interface ReturnValueFromAddTagsDialogFragment {
        fun updateSelectedTags(tagIds: List<String>)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Copied so that appending the custom tags does not change the list held in the arguments.
        val elements = ArrayList(args.getSerializable(ELEMENTS) as ArrayList<TagElement>)
        // A custom tag uses its text as its id as well, and custom tags follow the built-in ones.
        args.getStringArrayList(CUSTOM_TAGS)!!.forEach { elements.add(TagElement(it, it)) }
        val selected = args.getStringArrayList(SELECTED)!!
        val noTags = args.getSerializable(NO_TAGS) as SelectNoTagsViewMetadata
        val labels = arrayOf<CharSequence>(noTags.text) + elements.map { it.text }
        // Row 0 is checked only when nothing is selected, and row i > 0 stands for elements[i -
        // 1]. For example, with selected [resting] and resting first among the elements, only row
        // 1 starts checked.
        val checked = BooleanArray(labels.size) { it == 0 && selected.isEmpty() || it > 0 && elements[it - 1].id in selected }
        val builder = AlertDialog.Builder(requireContext()).setTitle(args.getInt(TITLE))
        // With no tags at all, the dialog shows only the empty text and has no buttons.
        if (elements.isEmpty()) {
            return builder.setMessage(args.getInt(EMPTY_TEXT)).create()
        }
        return builder
                .setMultiChoiceItems(labels, checked) { dialog, which, isChecked ->
                    val list = (dialog as AlertDialog).listView
                    // The array is kept in step with the list so that the OK handler can read the
                    // choice from it.
                    checked[which] = isChecked
                    // "No tags" and the tags exclude each other.
                    for (i in checked.indices) {
                        // Only a check clears other rows: checking row 0 unchecks every tag, and
                        // checking a tag unchecks row 0. Both the array and the list view are
                        // updated so they stay equal.
                        if (isChecked && (which == 0) != (i == 0) && checked[i]) {
                            checked[i] = false
                            list.setItemChecked(i, false)
                        }
                    }
                }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val ids = elements.filterIndexed { i, _ -> checked[i + 1] }.map { it.id }
                    // The ids come from rows 1 onward, shifted by one against elements, so with
                    // only row 0 checked the list is empty and clears the tags. The parent
                    // fragment is tried before the activity, and if neither implements the
                    // interface the choice is dropped.
                    val target = parentFragment as? ReturnValueFromAddTagsDialogFragment
                            ?: activity as? ReturnValueFromAddTagsDialogFragment
                    target?.updateSelectedTags(ids)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    companion object {
        private const val CUSTOM_TAGS = "customTags"
        private const val ELEMENTS = "elements"
        private const val EMPTY_TEXT = "emptyText"
        private const val TITLE = "title"
        private const val SELECTED = "selected"
        private const val NO_TAGS = "noTags"

        @JvmStatic
        fun newInstance(customTags: ArrayList<String>, elements: ArrayList<TagElement>, emptyTextId: Int,
                        titleId: Int, selectedTagIds: List<String>, noTags: SelectNoTagsViewMetadata): AddTagsDialogFragment {
            val fragment = AddTagsDialogFragment()
            fragment.arguments = Bundle().apply {
                putStringArrayList(CUSTOM_TAGS, customTags)
                putSerializable(ELEMENTS, elements)
                putInt(EMPTY_TEXT, emptyTextId)
                putInt(TITLE, titleId)
                putStringArrayList(SELECTED, ArrayList(selectedTagIds))
                putSerializable(NO_TAGS, noTags)
            }
            return fragment
        }
    }
}

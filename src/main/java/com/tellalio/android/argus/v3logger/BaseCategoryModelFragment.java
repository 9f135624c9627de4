package com.tellalio.android.argus.v3logger;

import com.tellalio.android.argus.utils.framework.DisposableFragment;

import java.io.File;
import java.util.List;

/**
 * Base of the logger forms: holds the model being filled in with its photo and tags, and tells the
 * model listener of each change and of a save.
 */
public abstract class BaseCategoryModelFragment<T extends CategoryModel> extends DisposableFragment {

    public interface ModelListener<T> {
        void onModelChanged(T model);

        void onModelSaved(T model);
    }

    public T model;
    public File imageFile;
    public List<String> selectedTags;
    private ModelListener<T> modelListener;

    public abstract boolean isModePartiallyFilled();

    public abstract boolean isModelValid();

    public void setModelListener(ModelListener<T> listener) {
        modelListener = listener;
    }

    public void setNotes(String notes) {
        model.getSocialModel().setNotes(notes);
    }

    public void setTimestamp(long timestamp) {
        model.getSocialModel().setTimestamp(timestamp);
    }

    /** Copies the photo and tags into the model and tells the listener. */
    public void updateModel() {
        model.getSocialModel().setImageUrl(imageFile == null ? null : imageFile.getPath());
        model.getSocialModel().setTags(selectedTags);
        if (modelListener != null) {
            modelListener.onModelChanged(model);
        }
    }

    /** A valid model is handed to the listener as saved. */
    public void onSave() {
        updateModel();
        if (isModelValid() && modelListener != null) {
            modelListener.onModelSaved(model);
        }
    }
}

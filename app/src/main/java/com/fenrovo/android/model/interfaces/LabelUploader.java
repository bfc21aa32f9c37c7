package com.fenrovo.android.model.interfaces;

import com.fenrovo.android.dialogs.UploadLabelDialog;

/**
 * Receives the UploadLabelDialog to use for label uploads.
 */
public interface LabelUploader {
    /**
     * Takes the dialog to use; nothing is returned to the caller.
     */
    void assignLabelUploader(UploadLabelDialog uploader);
}

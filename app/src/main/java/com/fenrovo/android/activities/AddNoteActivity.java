/*
 * Drives one screen for creating, editing or only viewing a diary note with an optional photo.
 * onCreate reads the mode from the launching intent, builds or restores the note and a
 * PhotoUploadBox, and hands the note to the time group. For a stored note whose photo box was not
 * restored, signed full-size and thumbnail URLs are fetched on a worker thread, and a 403 leads to
 * reloading the current day's diary and retrying. Saving runs NoteTask, which uploads the text and
 * photo bytes and returns the server's note to the caller as the "entry" extra.
 */
package com.fenrovo.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.Note;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.fenrovo.android.widget.PhotoUploadBox;
import com.fenrovo.android.widget.TimeGroupLayout;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Launch mode from the "FromWhere" extra, defaulting to Crondroid.ADD_NOTE when missing; it
     * decides editability, the title, which buttons show and whether saving counts as a new note.
     */
    int fromWhere;
    /**
     * Keys under which onSaveInstanceState keeps the typed text, a picked photo not yet uploaded,
     * and whether the existing photo was removed, so a rebuilt activity can restore them.
     */
    private static final String NoteValueBundleKey = "noteValue";
    private static final String NotePhotoUriBundleKey = "notePhotoUri";
    private static final String DeleteExistingPhotoBundleKey = "deleteExistingPhoto";
    private static final String TAG = "AddNoteActivity";
    private EditText noteValue;
    private TimeGroupLayout timeGroupLayout;
    /**
     * Stays null for a stored note until the server lookup finishes on the UI thread, which is why
     * NoteTask checks it before reading it.
     */
    private PhotoUploadBox photoUploadBox;
    private View addPhotoButton;
    /**
     * False only in VIEW_NOTE mode; passed to every photo box and to the time group so they render
     * read-only.
     */
    private boolean editable;
    private Note note;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        Utils.initAd((AdView) findViewById(R.id.ad_add_note));

        noteValue = findViewById(R.id.noteValue);
        addPhotoButton = findViewById(R.id.addPhotoButton);
        timeGroupLayout = findViewById(R.id.timeGroupLayout);
        TextView titleLabel = findViewById(R.id.tvTitleLabel);

        // Precondition: the launching intent carries extras, since the bundle is used without a
        // null check.
        Bundle bundle = getIntent().getExtras();
        fromWhere = bundle.getInt("FromWhere", Crondroid.ADD_NOTE);
        editable = (fromWhere != Crondroid.VIEW_NOTE);

        note = InitialisePhotoAndNote(savedInstanceState, fromWhere);

        // loading the values into the timeGroup
        timeGroupLayout.setEntry(note, fromWhere == Crondroid.ADD_NOTE, editable);

        // Read-only mode hides both buttons instead of wiring them, so onClick only sees clicks in
        // add or edit mode.
        if (editable) {
            findViewById(R.id.addButton).setOnClickListener(this);
            findViewById(R.id.cancelButton).setOnClickListener(this);
        } else {
            findViewById(R.id.addButton).setVisibility(View.GONE);
            findViewById(R.id.cancelButton).setVisibility(View.GONE);
        }
    }

    /**
     * Applies saved state first, then either takes the note passed in the intent or builds a new
     * one from the "order" and "day" extras. A photo box is created here only if restoration did
     * not already make one; for example, after a rotation with a freshly picked photo, the saved
     * URI is used and the server is not asked again.
     */
    private Note InitialisePhotoAndNote(Bundle savedInstanceState, int fromWhere) {
        TextView titleLabel = findViewById(R.id.tvTitleLabel);
        ViewGroup photoViewHolder = findViewById(R.id.addPhotoHolder);

        if (savedInstanceState != null) {
            boolean deleteImage = savedInstanceState.getBoolean(DeleteExistingPhotoBundleKey);
            noteValue.setText(savedInstanceState.getString(NoteValueBundleKey));

            String photoUri = savedInstanceState.getString(NotePhotoUriBundleKey);
            // A deleted photo wins over any saved URI: the box starts empty even if a new file was
            // also chosen.
            if (deleteImage) {
                photoUploadBox = PhotoUploadBox.InitialiseWithNoPhoto(this, addPhotoButton, editable);
                photoViewHolder.addView(photoUploadBox);
            } else {
                if (photoUri != null) {
                    photoUploadBox = PhotoUploadBox.InitialiseWithFileSystemPhoto(this, photoUri, addPhotoButton, editable);
                    photoViewHolder.addView(photoUploadBox);
                }
            }
        }
        Note tmpNote;
        if (fromWhere == Crondroid.EDIT_NOTE || fromWhere == Crondroid.VIEW_NOTE) {
            // Existing note passed in: show it, editable unless opened read-only
            tmpNote = (Note) getIntent().getExtras().get("note");
            noteValue.setText(tmpNote.getText());

            if (!editable) {
                noteValue.setEnabled(false);
                noteValue.setBackground(null);
            }
            // Null means nothing was restored, so the stored photo has to be fetched from the
            // server.
            if (photoUploadBox == null) {
                initialisePhotoBoxFromServerInBackground(photoViewHolder, tmpNote);
            }

            titleLabel.setText(editable ? "Edit Note" : "View Note");

        } else {
            // New note
            tmpNote = new Note();
            // Unboxing cast: a missing "order" extra would throw NullPointerException here.
            tmpNote.setOrder((Integer) getIntent().getExtras().get("order"));
            tmpNote.setDay((Day) getIntent().getExtras().get("day"));

            if (photoUploadBox == null) {
                photoUploadBox = PhotoUploadBox.InitialiseWithNoPhoto(this, addPhotoButton, editable);
                photoViewHolder.addView(photoUploadBox);
            }
        }
        return tmpNote;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Text is trimmed when saved, so leading and trailing whitespace does not survive a
        // rotation.
        outState.putString(NoteValueBundleKey, noteValue.getText().toString().trim());
        if (photoUploadBox != null) {
            // Written only once a photo box exists; while the server lookup is still running
            // nothing photo-related is saved, and the rebuilt activity fetches it again.
            outState.putBoolean(DeleteExistingPhotoBundleKey, photoUploadBox.isPhotoDeleted());
            String photoUrlToUpload = photoUploadBox.getPhotoUrlToUpload();
            if (photoUrlToUpload != null) {
                outState.putString(NotePhotoUriBundleKey, photoUrlToUpload);
            }
        }
    }

    /**
     * Uses only the first entry of the photos array; any further entries are ignored. The empty
     * box is posted to the UI thread because the 403 retry calls this method from the worker
     * thread.
     */
    private void initialisePhotoBoxFromServerInBackground(final ViewGroup viewGroup, Note note) {
        // the note's meta is stored in JSON format. So we need to extract
        // the photos JSON array and pass in the first element
        try {
            JSONArray photos = note.getPhotosFromMeta();
            if (photos.length() > 0) {
                JSONObject photoObj = photos.getJSONObject(0);
                initialisePhotoBoxFromServerInBackground(viewGroup, photoObj);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoUploadBox = PhotoUploadBox.InitialiseWithNoPhoto(AddNoteActivity.this, addPhotoButton, editable);
                        viewGroup.addView(photoUploadBox);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure here is reported with a fixed message rather than the exception's own.
            Crondroid.handleError(AddNoteActivity.this, "Error", "Error parsing note meta");
        }
    }

    /**
     * Two requests run in order on a new thread, full-size then thumbnail, each with the same
     * photo JSON; the box is built on the UI thread only after both signed URLs arrive.
     */
    private void initialisePhotoBoxFromServerInBackground(final ViewGroup viewGroup, final JSONObject photoJson) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // signed url for the full-size photo
                    JSONObject getPhotoURLResponse = FenrovoQuery.apiV2("get_photo_url", photoJson);
                    final String photoUrl = getPhotoURLResponse.getString("signed_url");

                    // need to also get a signed url for the thumbnail size
                    JSONObject getPhotoThumbnailURLResponse = FenrovoQuery.apiV2("get_photo_thumbnail_url", photoJson);
                    final String thumbnailUrl = getPhotoThumbnailURLResponse.getString("signed_url");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoUploadBox = PhotoUploadBox.InitialiseWithRemotePhotoUrl(AddNoteActivity.this, photoUrl, thumbnailUrl, addPhotoButton, editable);
                            viewGroup.addView(photoUploadBox);
                        }
                    });
                } catch (final Exception e) {
                    // on an http 403, reload the note from the diary and retry
                    if (e.getMessage() != null && e.getMessage().contains("403") && note != null && note.getId() != 0) {
                        attemptNoteUpdate(viewGroup);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Crondroid.handleError(AddNoteActivity.this, "Error retrieving note photo", e);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread. Reloads the diary for FenrovoApplication.getCurDay() and looks
     * for a Note with the same id; only when both metas are non-null and differ is the field
     * replaced and the photo lookup restarted. If nothing matches or the metas are equal, it
     * returns without an error or a photo box.
     */
    private void attemptNoteUpdate(final ViewGroup viewGroup) {
        try {
            Diary todays = FenrovoQuery.loadDiary(FenrovoApplication.getCurDay());
            List<DiaryEntry> diaryEntries = todays.getDiaryEntries();
            for (DiaryEntry entry : diaryEntries) {
                if (entry.getId() == note.getId() && entry instanceof Note) {
                    Note dbNote = (Note) entry;
                    if (dbNote.getMeta() != null && note.getMeta() != null && !note.getMeta().equals(dbNote.getMeta())) {
                        // if the stored meta differs from our note's, replace the note and retry
                        note = dbNote;
                        initialisePhotoBoxFromServerInBackground(viewGroup, note);
                        return;
                    }
                }
            }
        } catch (final Exception e2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Crondroid.handleError(AddNoteActivity.this, "Error retrieving note photo", e2);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addButton:
                addButtonClicked();
                break;
            case R.id.cancelButton:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void addButtonClicked() {
        // 1023 characters pass, 1024 or more are rejected before any network call.
        if (noteValue.getText().length() > 1023) {
            UIHelper.showErrorDialog(this, "Error", "Note too long");
        } else {
            // Group and time are written onto the entry before the text is copied; the group comes
            // from the "order" extra read with getInt, so a missing value gives 0.
            timeGroupLayout.setGroup(getIntent().getExtras().getInt("order"));
            timeGroupLayout.setTime();
            note.setText(noteValue.getText().toString());
            boolean isNewNote = fromWhere == Crondroid.ADD_NOTE;
            // A new task per click; NoteTask reads photoUploadBox itself on the background thread.
            new NoteTask(isNewNote).execute(note);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Only the photo picker result is handled; other request codes and cancelled results
            // are ignored.
            if (requestCode == Crondroid.PHOTO_NOTE) {
                photoUploadBox.onPhotoChosen(resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for request code 49 are forwarded to the photo box; other codes only reach the
        // superclass.
        if (requestCode == 49) {
            photoUploadBox.onPhotoPermissionsResult(permissions, grantResults);
        }
    }

    /**
     * Shows a non-cancellable progress dialog, uploads in doInBackground and, on success, returns
     * the parsed note with RESULT_OK and closes the screen; isNewNote picks the dialog text, the
     * analytics event and the log text.
     */
    class NoteTask extends AsyncTask<Note, Void, Note> {
        private ProgressDialog dialog;
        private final boolean isNewNote;

        NoteTask(boolean isNewNote) {
            this.isNewNote = isNewNote;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(AddNoteActivity.this, "", isNewNote ? "Adding Note..." : "Saving changes...", true);
        }

        @Override
        protected Note doInBackground(Note... params) {

            try {
                // Read once into a local so the null check and both getters use the same box.
                PhotoUploadBox box = photoUploadBox;
                String photoUrlToUpload = box == null ? null : box.getPhotoUrlToUpload();
                boolean photoDeleted = box != null && box.isPhotoDeleted();

                // Photo bytes are read only when a new local photo was chosen; otherwise null is
                // sent along with the deleted flag.
                String jsonResponse = FenrovoQuery.uploadNote(photoUrlToUpload == null ? null : Utils.getPhotoByteArray(photoUrlToUpload, getContentResolver()),
                        params[0], photoDeleted);
                return parseUploadResponse(jsonResponse);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes null, which onPostExecute turns into the generic upload
                // error dialog.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Note result) {
            super.onPostExecute(result);
            try {
                // Dismissed first so the dialog closes on both the success and the error path.
                Crondroid.dismiss(dialog);
                if (result != null) {
                    if (isNewNote) {
                        Answers.getInstance().logCustom(new CustomEvent("note logged"));
                    }

                    Intent data = new Intent();
                    data.putExtra("entry", result);
                    setResult(RESULT_OK, data);
                    finish();
                } else
                    UIHelper.showErrorDialog(AddNoteActivity.this, "Error", "Error uploading your note");
            } catch (Exception e) {
                // Exceptions here are only logged; the activity stays open and no result is set.
                if (e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                } else {
                    Log.e(TAG, isNewNote ? "Adding note failed" : "Editing note failed");
                }
            }
        }

        /**
         * The returned note is built from the server's JSON reply, not from the object that was
         * sent.
         */
        Note parseUploadResponse(String jsonStr) throws JSONException {
            JSONObject data = new JSONObject(jsonStr);
            return new Note(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

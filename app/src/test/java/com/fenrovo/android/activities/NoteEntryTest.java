/*
 * Runs AddNoteActivity through Robolectric against the server the base class provides, covering
 * photos, recreation, editing, full-size viewing, outdated photo links, deletion, read-only
 * viewing, groups and time, and the gold gate. Before each test a small PNG is written to a temp
 * file to serve as the device's photo, and the current day is set. Notes are opened with intents
 * shaped like the add menu's or the diary's and saved through the add button. Each save is checked
 * both in the result intent and in the store, which keeps photos in a JSON "meta" string and their
 * bytes in a separate photos map. Polling reuses ExerciseEntryTest.waitFor.
 */
package com.fenrovo.android.activities;

import static com.fenrovo.android.activities.ExerciseEntryTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.ServerTestBase;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.Note;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Notes with a photo: add (13), edit (37), view (81) against the server stand-in; the gold gate. */
@RunWith(RobolectricTestRunner.class)
public class NoteEntryTest extends ServerTestBase {
    /**
     * Written anew before each test and handed back as the picked image.
     */
    private File photo;

    @Before
    public void photoOnTheDevice() throws Exception {
        // A 40 by 30 RGB image with every pixel zero, written as PNG. deleteOnExit removes it when
        // the JVM exits, not when the test ends.
        photo = File.createTempFile("note", ".png");
        photo.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        FenrovoApplication.setCurDay(Day.today());
    }

    /**
     * The pref counts only for a session opened after it is written, so it is set in the store
     * before logging in.
     */
    private static void logInGold(boolean gold) throws Exception {
        server.store().user("demo@example.com").prefs.put("gold", String.valueOf(gold));
        logIn("demo@example.com", "demo1234");
    }

    /** The intent the add menu sends (AddItemDialogFragment). */
    private static ActivityController<AddNoteActivity> startFromAddMenu() {
        // FromWhere 13 opens the screen for a new note. The controller is returned so a test can
        // recreate the activity.
        Intent intent = new Intent().putExtra("day", FenrovoApplication.getCurDay())
                .putExtra("order", Utils.getCurrentOrderForGroup(FenrovoApplication.getDiary()))
                .putExtra("FromWhere", 13);
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup();
    }

    /** The intent the diary sends on a tap: 37 to edit, 81 to view a completed day's note. */
    private static AddNoteActivity open(Note note, int fromWhere) {
        // The note travels as a Parcelable under "note".
        Intent intent = new Intent().putExtra("day", FenrovoApplication.getCurDay()).putExtra("order", note.getOrder())
                .putExtra("FromWhere", fromWhere).putExtra("note", note);
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
    }

    /**
     * Loads the current day's diary from the server and returns the entry with that id, cast to
     * Note, so the test works with the note as the diary hands it over. A missing id fails with an
     * AssertionError carrying the id.
     */
    private static Note fromDiary(long id) throws Exception {
        for (DiaryEntry e : FenrovoQuery.loadDiary(FenrovoApplication.getCurDay()).getDiaryEntries()) {
            if (e.getId() == id) {
                return (Note) e;
            }
        }
        throw new AssertionError(id);
    }

    private static JSONArray serverPhotos(long noteId) throws Exception {
        // The store keeps meta as a JSON string, so it is parsed before "photos" is read;
        // getString throws a JSONException if the note has no meta.
        JSONObject saved = server.store().user("demo@example.com").entries.get(noteId);
        return new JSONObject(saved.getString("meta")).getJSONArray("photos");
    }

    private static Note save(AddNoteActivity activity) throws Exception {
        // Requires RESULT_OK after the screen finishes and returns the saved note from "entry".
        activity.findViewById(R.id.addButton).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("entry");
    }

    /** The box comes once the photo's links are fetched; its view button shows once the thumbnail is in. */
    private static View waitForPhoto(AddNoteActivity activity) throws Exception {
        // The photo box is added only once its links are fetched, so findViewById may return null
        // until then.
        waitFor(() -> activity.findViewById(R.id.viewPhotoButton) != null
                && activity.findViewById(R.id.viewPhotoButton).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.viewPhotoButton);
    }

    private void pickPhoto(AddNoteActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
        // Answers the chooser as if the user picked the temp file, then idles so the activity
        // handles the result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addANoteWithAPhotoFromTheChooser() throws Exception {
        logInGold(true);
        AddNoteActivity activity = startFromAddMenu().get();
        // A gold user gets no ad.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_add_note).getVisibility());
        ((EditText) activity.findViewById(R.id.noteValue)).setText("Lunch at the lake");
        activity.findViewById(R.id.addPhotoButton).performClick();
        // the photo permissions are asked first, the chooser follows their grant
        assertEquals(49, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Crondroid.PICTURE_PERMISSIONS);
        // Delivers the grant by hand, each result being 0, which is
        // PackageManager.PERMISSION_GRANTED; the chooser starts only after this.
        activity.onRequestPermissionsResult(49, Crondroid.PICTURE_PERMISSIONS, new int[] {0, 0, 0});
        pickPhoto(activity);
        // Once a photo is picked, the add-photo button gives way to the photo view.
        assertEquals(View.GONE, activity.findViewById(R.id.addPhotoButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noteCamera).getVisibility());

        Note entry = save(activity);
        assertEquals("Lunch at the lake", entry.getText());
        JSONArray photos = entry.getPhotosFromMeta();
        assertEquals(1, photos.length());
        // The bytes stored on the server under the photo id from the note's meta must equal the
        // file's bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store().photos.get(photos.getJSONObject(0).getString("id")));
        assertEquals("Lunch at the lake", server.store().user("demo@example.com").entries.get(entry.getId()).getString("text"));
    }

    @Test
    public void aPhotoPickedBeforeTheScreenIsRebuiltIsStillUploaded() throws Exception {
        logInGold(true);
        // With the permissions already granted, the add-photo click opens the chooser directly,
        // with no permission request.
        shadowOf(FenrovoApplication.get()).grantPermissions(Crondroid.PICTURE_PERMISSIONS);
        ActivityController<AddNoteActivity> controller = startFromAddMenu();
        controller.get().findViewById(R.id.addPhotoButton).performClick();
        pickPhoto(controller.get());
        // recreate destroys and rebuilds the activity as on a configuration change. The photo
        // picked on the old instance must carry over to the new one, which is the one saved.
        AddNoteActivity rebuilt = controller.recreate().get();

        Note entry = save(rebuilt);
        assertEquals(1, serverPhotos(entry.getId()).length());
    }

    @Test
    public void editANoteShowsItsPhotoFullSizeAndKeepsIt() throws Exception {
        logInGold(true);
        Note note = new Note("Breakfast");
        note.setDay(FenrovoApplication.getCurDay());
        // uploadNote returns the saved note as JSON text; the Note built from it only supplies the
        // id, and the note is then reloaded through the diary.
        long id = new Note(new JSONObject(FenrovoQuery.uploadNote(Files.readAllBytes(photo.toPath()), note, false))).getId();
        AddNoteActivity activity = open(fromDiary(id), 37);
        View viewPhoto = waitForPhoto(activity);

        viewPhoto.performClick();
        // The view button starts FullScreenPhotoActivity with "url" set to server.url() + "photo/"
        // + the id kept in the note's meta.
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPhotoActivity.class.getName(), full.getComponent().getClassName());
        String photoId = serverPhotos(id).getJSONObject(0).getString("id");
        assertEquals(server.url() + "photo/" + photoId, full.getStringExtra("url"));
        // Started from that intent, the full-screen activity must load the image into its
        // ImageView.
        FullScreenPhotoActivity fullScreen = Robolectric.buildActivity(FullScreenPhotoActivity.class, full).setup().get();
        waitFor(() -> ((ImageView) fullScreen.findViewById(R.id.fullScreenImage)).getDrawable() != null);

        ((EditText) activity.findViewById(R.id.noteValue)).setText("Breakfast, late");
        assertEquals("Breakfast, late", save(activity).getText());
        // An edit that leaves the photo alone keeps the same photo id on the server.
        assertEquals(photoId, serverPhotos(id).getJSONObject(0).getString("id"));
    }

    @Test
    public void aStalePhotoLinkReloadsTheNoteFromTheDiary() throws Exception {
        logInGold(true);
        Note note = new Note("Snack");
        note.setDay(FenrovoApplication.getCurDay());
        // Built from the first upload's reply, stale keeps the first photo's meta.
        Note stale = new Note(new JSONObject(FenrovoQuery.uploadNote(Files.readAllBytes(photo.toPath()), note, false)));
        // the photo is replaced meanwhile (on another device)
        FenrovoQuery.uploadNote(Files.readAllBytes(photo.toPath()), stale, false);
        // The id the server holds after the second upload.
        String current = serverPhotos(stale.getId()).getJSONObject(0).getString("id");

        // Opened straight from the outdated object, not through fromDiary.
        AddNoteActivity activity = open(stale, 37);
        View viewPhoto = waitForPhoto(activity);
        viewPhoto.performClick();
        // The full-screen URL must name the current photo, not the one in stale's meta.
        assertEquals(server.url() + "photo/" + current, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void deletingThePhotoDropsItOnTheServer() throws Exception {
        logInGold(true);
        Note note = new Note("Dinner");
        note.setDay(FenrovoApplication.getCurDay());
        long id = new Note(new JSONObject(FenrovoQuery.uploadNote(Files.readAllBytes(photo.toPath()), note, false))).getId();
        AddNoteActivity activity = open(fromDiary(id), 37);
        waitForPhoto(activity);

        // Tapping the photo reveals its buttons, including delete.
        activity.findViewById(R.id.noteCamera).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoButtons).getVisibility());
        activity.findViewById(R.id.deletePhotoButton).performClick();
        save(activity);
        // After the delete and save, meta still has a photos array, now empty; serverPhotos would
        // throw if it were absent.
        assertEquals(0, serverPhotos(id).length());
    }

    @Test
    public void aNoteWithoutMetaOpensReadOnlyAndForEditing() throws Exception {
        logInGold(false);
        Note note = new Note("Water only");
        note.setDay(FenrovoApplication.getCurDay());
        // Added without a photo, so getPhotosFromMeta yields an empty array.
        FenrovoQuery.addNote(note);
        Note stored = fromDiary(note.getId());
        assertEquals(0, stored.getPhotosFromMeta().length());

        // Opened with FromWhere 81, the note is read-only: the add button is hidden, the text is
        // disabled and the title reads "View Note".
        AddNoteActivity view = open(stored, 81);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.findViewById(R.id.addButton).getVisibility());
        assertFalse(view.findViewById(R.id.noteValue).isEnabled());
        assertEquals("View Note", ((android.widget.TextView) view.findViewById(R.id.tvTitleLabel)).getText().toString());

        // The same stored note opened with FromWhere 37 is editable, and its save replaces the
        // text on the server.
        AddNoteActivity edit = open(stored, 37);
        ShadowLooper.idleMainLooper();
        ((EditText) edit.findViewById(R.id.noteValue)).setText("Water and tea");
        save(edit);
        assertEquals("Water and tea", server.store().user("demo@example.com").entries.get(note.getId()).getString("text"));
    }

    @Test
    public void aGoldUserFilesTheNoteUnderAGroupAndATime() throws Exception {
        // DG_ON is present only during the login and removed right after. The screen still shows
        // groups, so what the login loaded governs this screen.
        server.store().user("demo@example.com").prefs.put("DG_ON", "true");
        logInGold(true);
        server.store().user("demo@example.com").prefs.remove("DG_ON");
        AddNoteActivity activity = startFromAddMenu().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timeSelectionView).getVisibility());
        Spinner groups = activity.findViewById(R.id.diaryGroupSpinner);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diaryGroupSelectionView).getVisibility());
        // Position 2 of the group spinner is Dinner; setSelection with false skips the animation.
        assertEquals("Dinner", groups.getItemAtPosition(2));
        groups.setSelection(2, false);
        ((CheckBox) activity.findViewById(R.id.addTimeCheck)).setChecked(true);
        ((EditText) activity.findViewById(R.id.noteValue)).setText("Dessert skipped");

        Note entry = save(activity);
        JSONObject saved = server.store().user("demo@example.com").entries.get(entry.getId());
        // DiaryGroup.getGroup decodes group 2 from the saved order, both in the store and in the
        // returned entry. The checked time box adds a "time" field.
        assertEquals(2, DiaryGroup.getGroup(saved.getInt("order")));
        assertTrue(saved.has("time"));
        assertEquals(2, DiaryGroup.getGroup(entry.getOrder()));
    }

    @Test
    public void withoutGoldThePhotoOpensTheGateTimeAndGroupHideAndAdsShow() throws Exception {
        logInGold(false);
        AddNoteActivity activity = startFromAddMenu().get();
        // Without gold, the ad shows and the time and group rows are hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_add_note).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.timeSelectionView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.diaryGroupSelectionView).getVisibility());

        // The photo button adds the "gold_gate" fragment instead of starting the chooser.
        activity.findViewById(R.id.addPhotoButton).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("gold_gate"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

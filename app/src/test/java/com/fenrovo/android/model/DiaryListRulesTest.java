/*
 * Checks how an entry's order value packs a meal group above a sequence, and how Diary turns a
 * flat entry list into its display list. Headers appear only when the user has both the gold pref
 * and the DG_ON switch on. Hidden groups and out-of-range orders are folded in or dropped. Entries
 * get their order through DiaryGroup.toOrder. Prefs are added to the current user before
 * setDiaryEntries, so they are in place when getEntries builds the list.
 */
package com.fenrovo.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrovo.android.FenrovoApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the diary's display list: meal groups and the order that encodes them. */
@RunWith(RobolectricTestRunner.class)
public class DiaryListRulesTest {

    /**
     * Each note's description names its group and sequence, so a test can find it by text, as
     * "g2s1" is found below.
     */
    static Note note(int group, int seq) {
        Note note = new Note("g" + group + "s" + seq);
        note.setOrder(DiaryGroup.toOrder(group, seq));
        return note;
    }

    static Exercise exercise(int group) {
        Exercise exercise = new Exercise();
        exercise.setOrder(DiaryGroup.toOrder(group, 1));
        return exercise;
    }

    /**
     * Expects key, value pairs in turn, each added to the current user's prefs.
     */
    static void prefs(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2)
            FenrovoApplication.get().getCurrentUser().addPref(pairs[i], pairs[i + 1]);
    }

    @Test
    public void anOrderCarriesTheGroupAboveTheSequence() {
        // 131077 is 2 × 65536 + 5, the group sitting above a sequence that fits below 65536; the
        // next two asserts split it back into 2 and 5.
        assertEquals(131077, DiaryGroup.toOrder(2, 5));
        assertEquals(2, DiaryGroup.getGroup(131077));
        assertEquals(5, DiaryGroup.getSeq(131077));
        Note entry = note(3, 7);
        // setGroup and setSeq each replace one part and keep the other: group 3 becomes 1 with
        // sequence 7 kept, then sequence 7 becomes 2 under group 1.
        DiaryGroup.setGroup(entry, 1);
        assertEquals(DiaryGroup.toOrder(1, 7), entry.getOrder());
        DiaryGroup.setSeq(entry, 2);
        assertEquals(DiaryGroup.toOrder(1, 2), entry.getOrder());
        // A header's order is its group with sequence 0, which puts it ahead of that group's
        // entries, built here with sequence 1 or more.
        assertEquals(DiaryGroup.toOrder(4, 0), new DiaryGroup(4).getOrder());
    }

    @Test
    public void mealGroupsNeedGoldAndTheSwitch() {
        Diary diary = new Diary();
        prefs("DG_ON", "true");
        // With the switch on but no gold pref, no headers are added: only the two notes come back,
        // a note first.
        diary.setDiaryEntries(Arrays.<DiaryEntry>asList(note(1, 1), note(0, 1)));
        assertEquals(2, diary.getEntries().size());
        assertTrue(diary.getEntries().get(0) instanceof Note);

        // Gold with the switch off also gives a flat list of the two notes.
        prefs("gold", "true", "DG_ON", "false");
        diary.setDiaryEntries(Arrays.<DiaryEntry>asList(note(1, 1), note(0, 1)));
        assertEquals(2, diary.getEntries().size());
    }

    @Test
    public void theGroupedListHasHeadersOfTheGroupsOnWithTheirEntries() {
        prefs("gold", "true", "DG_ON", "true", "DG02ON", "false");
        Diary diary = new Diary();
        diary.setActiveGroupId(1);
        Note stray = note(0, 1);
        // A negative order does not drop the entry: the asserts find it after group 0's exercise.
        stray.setOrder(-5);
        // Group 9 is past the groups that get headers (0 to 4), and no header or entry for it is
        // in the list below.
        Note tooFar = note(9, 1);
        diary.setDiaryEntries(new ArrayList<DiaryEntry>(Arrays.<DiaryEntry>asList(
                note(2, 1), exercise(0), stray, exercise(1), tooFar)));

        ArrayList<DiaryEntry> list = diary.getEntries();
        // Groups 1 to 5 (0 to 4 here) are on by default; group 1 was switched off.
        assertEquals(new DiaryGroup(0).getOrder(), list.get(0).getOrder());
        assertTrue(list.get(1) instanceof Exercise);
        assertTrue(list.get(2) == stray);
        // Group 1's exercise stays in the list under group 0's header, since group 1's header is
        // switched off.
        assertTrue(list.get(3) instanceof Exercise);
        assertEquals(2, ((DiaryGroup) list.get(4)).getGroup());
        assertEquals("g2s1", list.get(5).getDescription());
        assertEquals(3, ((DiaryGroup) list.get(6)).getGroup());
        assertEquals(4, ((DiaryGroup) list.get(7)).getGroup());
        // Four headers (0, 2, 3, 4) and four entries make 8; the group-9 note is not among them.
        assertEquals(8, list.size());
        // The hidden group's entries are still listed (under the group before it), and it is no
        // longer the active group.
        assertEquals(-1, diary.getActiveGroupId());
    }
}

/*
 * Shows a menu of actions for the selected diary entries: copy, paste, delete, explode a recipe,
 * make a recipe from servings, and show a nutrition summary. The constructor reveals only the rows
 * that fit the item type and selection. commonItems sets canShow when any of its rows appears, and
 * show() refuses to open an empty menu. A click closes the menu and then either refills the shared
 * copy buffer or starts a Utils operation behind a progress dialog. That operation finishes
 * through defaultCallback, which reports code 0 to the caller. The copy buffer belongs to the
 * caller and is changed in place, so copies outlive this dialog.
 */
package com.fenrovo.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.googlefit.GoogleFitManager;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DiaryItemDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private Diary diary;
    private List<DiaryEntry> selectedEntries;
    private List<DiaryEntry> copyBuffer;
    private boolean canShow = false;
    private TextView copyText, deleteText;
    private Utils.GeneralCallbackTyped<Integer> callBack;
    private DiaryItemType type;
    private String groupName;
    private DiaryEntry selectedEntry;

    private ProgressDialog progressDialog;
    /**
     * Shared completion for delete, explode and paste. It may be called off the UI thread, so it
     * posts to the UI, closes the progress dialog and sends 0 to the caller's callback if one was
     * given.
     */
    private Utils.GeneralCallback defaultCallback = new Utils.GeneralCallback() {
        @Override public void onFinished() {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Crondroid.dismiss(progressDialog);
                    if (callBack != null) {
                        callBack.onFinished(0);
                    }
                }
            });
        }
    };

    public DiaryItemDialog(Activity context, DiaryItemType type, Diary diary, List<DiaryEntry> copyBuffer, List<DiaryEntry> selectedEntries, final Utils.GeneralCallbackTyped<Integer> callback, DiaryEntry selectedEntry) {
        super(context);
        // A window feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_diary_item_action);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;

        this.diary = diary;
        this.copyBuffer = copyBuffer;
        this.selectedEntries = selectedEntries;
        this.callBack = callback;
        this.type = type;
        this.selectedEntry = selectedEntry;

        LinearLayout copyLayout = (LinearLayout) findViewById(R.id.copyLayout);
        LinearLayout pasteLayout = (LinearLayout) findViewById(R.id.pasteLayout);
        LinearLayout explodeLayout = (LinearLayout) findViewById(R.id.explodeLayout);
        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.deleteAllLayout);
        LinearLayout createRecipeLayout = (LinearLayout) findViewById(R.id.recipeFromGroupLayout);
        LinearLayout showNutritionForItemLayout = (LinearLayout) findViewById(R.id.showNutritionSummaryLayout);

        deleteText = (TextView) findViewById(R.id.deleteText);
        copyText = (TextView) findViewById(R.id.copyText);

        copyLayout.setOnClickListener(this);
        pasteLayout.setOnClickListener(this);
        explodeLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        createRecipeLayout.setOnClickListener(this);
        showNutritionForItemLayout.setOnClickListener(this);

        // ITEM_RECIPE deliberately falls through to ITEM: a recipe gets the explode row plus the
        // common rows. The explode row does not set canShow.
        switch (type) {
            case ITEM_RECIPE:
                explodeLayout.setVisibility(View.VISIBLE);
            case ITEM:
                commonItems(copyLayout, pasteLayout, showNutritionForItemLayout, deleteLayout);
                break;
            case GROUP:
            case MULTI:
                boolean hasServing = false;
                // The loop stops at the first Serving. The create-recipe row appears for GROUP and
                // MULTI only when at least one Serving is selected.
                for (DiaryEntry entry : selectedEntries) {
                    if (entry instanceof Serving) {
                        hasServing = true;
                    }
                    if (hasServing) {
                        break;
                    }
                }
                if (hasServing)
                    createRecipeLayout.setVisibility(View.VISIBLE);
                commonItems(copyLayout, pasteLayout, showNutritionForItemLayout, deleteLayout);
                break;
            default:
                break;
        }
        // This runs after commonItems, so it hides the nutrition row even if commonItems made it
        // visible.
        if (FenrovoQuery.isNutrientInformationHidden()) showNutritionForItemLayout.setVisibility(View.GONE);
    }


    /**
     * Copy and delete need at least one entry, except for GROUP, which needs more than one. So a
     * group with one entry gets neither, and a group with two gets "Copy All" and "Delete All".
     * Paste needs a non-empty buffer and is never offered for MULTI. Nutrition needs a Serving.
     * For a group, the name comes from the pref "DG0" plus the group index plus one; index 0 gives
     * "DG01", with GROUP_DEFAULTS[0] as the fallback.
     */
    private void commonItems(LinearLayout copyLayout, LinearLayout pasteLayout, LinearLayout showNutrition, LinearLayout deleteLayout) {
        if ((type != DiaryItemType.GROUP && !selectedEntries.isEmpty()) || (type == DiaryItemType.GROUP && selectedEntries.size() > 1)) {
            copyLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            if (type == DiaryItemType.GROUP) {
                copyText.setText("Copy All");
                deleteText.setText("Delete All");
            }
            canShow = true;
        }
        if (!copyBuffer.isEmpty() && type != DiaryItemType.MULTI) {
            pasteLayout.setVisibility(View.VISIBLE);
            canShow = true;
        }
        boolean canShowNutrition = false;
        for (DiaryEntry selectedEntry : selectedEntries) {
            if (selectedEntry instanceof Serving) {
                canShowNutrition = true;
                if (type == DiaryItemType.GROUP) {
                    groupName = FenrovoQuery.getPref("DG0" + (DiaryGroup.getGroup(selectedEntry) + 1), Diary.GROUP_DEFAULTS[DiaryGroup.getGroup(selectedEntry)]);
                }
                break;
            }
        }
        if (canShowNutrition) {
            showNutrition.setVisibility(View.VISIBLE);
            canShow = true;
        }
    }

    @Override
    public void show() {
        // If commonItems made no row visible, the dialog is dismissed instead of being shown
        // empty.
        if (canShow) {
            super.show();
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.copyLayout:
                // The buffer is replaced, not appended to. Google Fit entries are stripped from a
                // new list, so selectedEntries is left unchanged. The caller gets the copyLayout
                // id instead of 0 so it can tell copy apart from the other actions.
                copyBuffer.clear();
                List<DiaryEntry> copies = new ArrayList<>(selectedEntries);
                GoogleFitManager.removeGoogleFitEntries(copies);
                copyBuffer.addAll(copies);
                dismiss();
                callBack.onFinished(R.id.copyLayout);
                break;
            case R.id.deleteAllLayout:
                // The menu closes first, and the progress dialog is attached to the activity so it
                // stays up while Utils works.
                dismiss();
                progressDialog = ProgressDialog.show(context, "", "Deleting...");
                progressDialog.show();
                Utils.deleteEntries(selectedEntries, context, defaultCallback);
                break;

            case R.id.explodeLayout:
                dismiss();
                progressDialog = ProgressDialog.show(context, "", "Exploding...");
                progressDialog.show();
                // Casts the first selected entry to Serving. The explode row is made visible only
                // for ITEM_RECIPE.
                Utils.explodeRecipe((Serving) selectedEntries.get(0), context, defaultCallback);
                break;
            case R.id.pasteLayout:
                dismiss();
                progressDialog = ProgressDialog.show(context, "", "Pasting...");
                progressDialog.show();
                // Pastes into the current app day. For GROUP the target is the group of the first
                // selected entry; otherwise it is the diary's active group.
                Utils.pasteEntries(copyBuffer, FenrovoApplication.getCurDay(), type != DiaryItemType.GROUP ? diary.getActiveGroupId() : DiaryGroup.getGroup(selectedEntries.get(0)), defaultCallback, selectedEntry, false);
                break;
            case R.id.recipeFromGroupLayout:
                dismiss();
                // Making a recipe from a group needs gold. Without it the user only gets a
                // message.
                if (FenrovoQuery.isGold()) {
                    Utils.createRecipeFromItems(selectedEntries, context);
                } else {
                    UIHelper.showMessageDialog(context, "Creating a recipe from group requires a gold subscription");
                }
                break;
            case R.id.showNutritionSummaryLayout:
                dismiss();
                // The group name is passed only for GROUP; it is null for other types.
                Utils.showNutritionSummary(selectedEntries, context, type == DiaryItemType.GROUP ? groupName : null);
                break;
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes any progress dialog still open when this dialog leaves the window.
        Crondroid.dismiss(progressDialog);
    }

    public enum DiaryItemType {
        ITEM, ITEM_RECIPE, GROUP, MULTI
    }
}

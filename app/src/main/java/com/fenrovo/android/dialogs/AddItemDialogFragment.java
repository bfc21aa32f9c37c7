/*
 * Shows a full-screen, transparent menu of diary actions and routes each tap. The food, exercise,
 * note and biometric items start an activity for result from the host activity, passing the
 * current day and the current order from the diary. The scan item goes through
 * Utils.onClickBarcode. The suggest item opens SuggestFoodsFragment for gold users and shows
 * GoldGateDialog to everyone else; when nutrient information is hidden, it becomes a help item
 * that opens HelpFragment instead. Both fragments replace the content of realtabcontent under a
 * tag derived from the tab id passed to newInstance. Every handled tap, including done and the
 * background, dismisses the menu after its action.
 */
package com.fenrovo.android.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.ActivitiesActivity;
import com.fenrovo.android.activities.AddBiometricActivity;
import com.fenrovo.android.activities.AddNoteActivity;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.fragments.HelpFragment;
import com.fenrovo.android.fragments.SuggestFoodsFragment;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

public class AddItemDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Holds the id of the bottom tab that was active when the menu opened; it is read in
     * onCreateDialog and turned into a fragment tag by getTagForFragment.
     */
    private int diaryTabSelected;

    /**
     * id should be one of the tab menu ids handled in getTagForFragment; any other value yields a
     * null tag.
     */
    public static AddItemDialogFragment newInstance(int id) {

        AddItemDialogFragment fragment = new AddItemDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("tab_selected", id);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Uses commitAllowingStateLoss, so showing the menu does not throw after the host has
        // saved its state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // -1 is MATCH_PARENT for both width and height, so the window fills the screen. This is
        // done in onStart because the dialog window is in place by then.
        getDialog().getWindow().setLayout(-1,-1);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Sets the enter and exit animation for this dialog's window from the
        // AddItemDialogAnimation style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.AddItemDialogAnimation;

        diaryTabSelected = getArguments().getInt("tab_selected");

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_item_layout,container,false);

        ImageView imageView = (ImageView)view.findViewById(R.id.menu_suggest);
        // When nutrient information is hidden, the suggest slot is relabelled as help. onClick
        // checks the same flag again, so the label and the action agree as long as the flag does
        // not change while the menu is open.
        if(FenrovoQuery.isNutrientInformationHidden()){
            imageView.setImageResource(R.drawable.menu_help);
            TextView textView = (TextView)view.findViewById(R.id.menu_suggest_text);
            textView.setText("GET HELP");
        }

        view.findViewById(R.id.menu_done).setOnClickListener(this);
        imageView.setOnClickListener(this);
        view.findViewById(R.id.menu_add_food).setOnClickListener(this);
        view.findViewById(R.id.menu_add_exercise).setOnClickListener(this);
        view.findViewById(R.id.menu_add_note).setOnClickListener(this);
        view.findViewById(R.id.menu_add_biometric).setOnClickListener(this);
        view.findViewById(R.id.menu_scan_food).setOnClickListener(this);
        // A tap on the background area dismisses the menu, the same as done.
        view.findViewById(R.id.addItemBackground).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();

        // Each action runs before dismissAllowingStateLoss, while getActivity and
        // getFragmentManager still refer to the host.
        switch (resId){
            case R.id.menu_done:
            case R.id.addItemBackground:
                dismissAllowingStateLoss();
                break;
            case R.id.menu_add_food:
                addServing();
                dismissAllowingStateLoss();
                break;
            case R.id.menu_add_exercise:
                addExercise();
                dismissAllowingStateLoss();
                break;
            case R.id.menu_add_note:
                addNote();
                dismissAllowingStateLoss();
                break;
            case R.id.menu_add_biometric:
                addBiometric();
                dismissAllowingStateLoss();
                break;
            case R.id.menu_scan_food:
                scanFood();
                dismissAllowingStateLoss();
                break;
            case R.id.menu_suggest:

                if(!FenrovoQuery.isNutrientInformationHidden()){
                    getSuggest(getTagForFragment());
                }else{
                    getHelp(getTagForFragment());
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    private void scanFood() {
        Utils.onClickBarcode(getActivity());
    }

    private void getSuggest(String currentTabTag) {

        // Only gold users get the suggestions screen; everyone else is shown the gold gate dialog
        // instead.
        boolean isGold = FenrovoQuery.isGold();

        if(isGold) {

            Bundle bun = new Bundle();
            bun.putParcelable("day", FenrovoApplication.getCurDay());
            bun.putString("currentTabTag", currentTabTag);

            Fragment fragment = new SuggestFoodsFragment();
            fragment.setArguments(bun);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The replaced tab content is put on the back stack under the tab's tag, so Back
            // returns to it. executePendingTransactions runs the commit at once, before this menu
            // is dismissed.
            transaction.addToBackStack(currentTabTag);
            transaction.replace(R.id.realtabcontent, fragment, currentTabTag);
            transaction.commit();

            getFragmentManager().executePendingTransactions();

        } else {
            // Utils.isValidActivity is checked before the gate dialog is shown on the activity's
            // support fragment manager.
            if(Utils.isValidActivity(getActivity())){
                GoldGateDialog.newInstance().show(getActivity().getSupportFragmentManager(),"gold_gate");
            }
        }
    }

    private void getHelp(String curTabTag) {
        // Follows the same back-stack and replace steps as getSuggest, with HelpFragment and no
        // arguments.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(curTabTag);

        HelpFragment fragment = new HelpFragment();
        transaction.replace(R.id.realtabcontent, fragment, curTabTag);
        transaction.commit();

        getFragmentManager().executePendingTransactions();
    }

    private void addServing() {
        Intent newIntent = new Intent(getContext(), ServingsActivity.class);
        newIntent.putExtra("day", FenrovoApplication.getCurDay());
        newIntent.putExtra("order", Utils.getCurrentOrderForGroup(FenrovoApplication.getDiary()));
        // startActivityForResult is called on the activity, not the fragment, so the result comes
        // back to the activity's onActivityResult with Crondroid.ADD_SERVING as the request code.
        getActivity().startActivityForResult(newIntent,Crondroid.ADD_SERVING);
    }

    private void addExercise() {
        Intent newIntent = new Intent(getContext(), ActivitiesActivity.class);
        newIntent.putExtra("day", FenrovoApplication.getCurDay());
        newIntent.putExtra("order", Utils.getCurrentOrderForGroup(FenrovoApplication.getDiary()));
        // The "FromWhere" extra carries the same constant as the request code, ADD_EXERCISE.
        newIntent.putExtra("FromWhere", Crondroid.ADD_EXERCISE);
        getActivity().startActivityForResult(newIntent,Crondroid.ADD_EXERCISE);
    }

    private void addNote() {
        Intent newIntent = new Intent(getContext(), AddNoteActivity.class);
        newIntent.putExtra("day", FenrovoApplication.getCurDay());
        newIntent.putExtra("order", Utils.getCurrentOrderForGroup(FenrovoApplication.getDiary()));
        // As with exercise, "FromWhere" matches the request code, here ADD_NOTE.
        newIntent.putExtra("FromWhere", Crondroid.ADD_NOTE);
        getActivity().startActivityForResult(newIntent,Crondroid.ADD_NOTE);
    }

    private void addBiometric() {
        Intent newIntent = new Intent(getContext(), AddBiometricActivity.class);
        newIntent.putExtra("day", FenrovoApplication.getCurDay());
        newIntent.putExtra("order", Utils.getCurrentOrderForGroup(FenrovoApplication.getDiary()));
        // "FromWhere" and the request code are both ADD_BIOMETRIC.
        newIntent.putExtra("FromWhere", Crondroid.ADD_BIOMETRIC);
        getActivity().startActivityForResult(newIntent,Crondroid.ADD_BIOMETRIC);
    }

    /**
     * Maps the stored tab id to the tag used as both the back-stack name and the fragment tag. For
     * example, R.id.menu_trends gives "Trends"; an unlisted id leaves the tag null.
     */
    private String getTagForFragment() {

        String tag = null;

        switch (diaryTabSelected){
            case R.id.menu_diary:
                tag = "Diary";

                break;
            case R.id.menu_myfoods:
                tag = "My Foods";
                break;
            case R.id.menu_trends:
                tag = "Trends";
                break;
            case R.id.menu_profile:
                tag = "Profile";
                break;
        }

        return tag;
    }



}

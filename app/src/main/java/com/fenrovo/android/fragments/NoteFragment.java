/*
 * Edits the note text and category of a Food taken from the AddRecipeActivityV2 host, and writes
 * each change straight into that Food object. The views and the Food can arrive in either order:
 * update stores the Food and fills whatever views exist, and init applies the stored Food once the
 * views are built.
 */
package com.fenrovo.android.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.AddRecipeActivityV2;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.utils.Utils;

public class NoteFragment extends BaseFragment {
    private EditText noteText;
    private Spinner categorySpinner;
    private Food food;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_layout, container, false);
        init(view);
        return view;
    }

    public void update(Food food) {
        if (food == null) return;
        this.food = food;
        // Setting the text fires the watcher below, so the trimmed text is written back into the
        // food. Null comments leave the previous text in place.
        if (food.getComments() != null && noteText != null) {
            noteText.setText(food.getComments());
        }
        if (categorySpinner != null) {
            // The category number is used directly as the spinner position.
            categorySpinner.setSelection(food.getCategory());
        }
    }

    private void init(View view) {
        noteText = (EditText) view.findViewById(R.id.noteText);
        categorySpinner = (Spinner) view.findViewById(R.id.category_spinner);

        Utils.setSpinnerDropDownColor(getContext(), categorySpinner);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (food != null)
                    food.setCategory(categorySpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        noteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while no food is set are not stored anywhere.
                if (food != null)
                    food.setComments(s.toString().trim());
            }
        });

        update(food);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls onResume again when the page becomes visible while the fragment is already
        // resumed, so the food is reloaded from the host activity each time the page is shown.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be an AddRecipeActivityV2.
        if (Utils.isValidActivity(getActivity()))
            update(((AddRecipeActivityV2) getActivity()).getFood());
    }


}

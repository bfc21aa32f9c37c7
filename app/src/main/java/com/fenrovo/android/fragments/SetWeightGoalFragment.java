/*
 * Runs the sign-up step where the user picks a weight goal of lose, maintain or gain. The choice
 * is kept only as the weightGoal string "-1.0", "0" or "1.0". Clicking an option stores that
 * string and calls setGreen, which highlights the chosen option and resets the other two with
 * setOrange. The value survives recreation through the "goal" bundle key, and initValues
 * re-applies the highlight from it. Pressing next passes the string to
 * CreateAccountActivityV2.goToSetEmailAndPasswordTransaction.
 */
package com.fenrovo.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.CreateAccountActivityV2;

public class SetWeightGoalFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout loseLayout, maintainLayout, gainLayout;
    private TextView  loseText, maintainText, gainText;
    private ImageView  loseImage, maintainImage, gainImage;
    private TextView nextText;
    /**
     * Defaults to "0", so maintain is preselected on a first launch; the other values used are
     * "-1.0" for lose and "1.0" for gain.
     */
    private String weightGoal = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to "0" when the key is absent, matching the field default.
            weightGoal = savedInstanceState.getString("goal","0");;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("goal",weightGoal);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes leftover views from the container before inflating, as in the other sign-up
        // fragments.
        if (container != null) {
            container.removeAllViews();
        }
        View rootView = inflater.inflate(R.layout.fragment_signup_weight_goal, container, false);
        initValues(rootView);
        return rootView;
    }

    private void initValues(View rootView) {
        nextText = rootView.findViewById(R.id.nextText);
        loseLayout = rootView.findViewById(R.id.loseLayout);
        loseLayout.setOnClickListener(this);
        maintainLayout = rootView.findViewById(R.id.maintainLayout);
        maintainLayout.setOnClickListener(this);
        gainLayout = rootView.findViewById(R.id.gainLayout);
        gainLayout.setOnClickListener(this);

        loseText = rootView.findViewById(R.id.loseText);
        maintainText = rootView.findViewById(R.id.maintainText);
        gainText = rootView.findViewById(R.id.gainText);

        loseImage = rootView.findViewById(R.id.loseIcon);
        maintainImage = rootView.findViewById(R.id.maintainIcon);
        gainImage = rootView.findViewById(R.id.gainIcon);


        // Sends the current weightGoal string to the host, which must be CreateAccountActivityV2
        // or the cast fails.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pass along values and go to next section
                ((CreateAccountActivityV2)getActivity()).goToSetEmailAndPasswordTransaction(weightGoal);

            }
        });
        // Must run after every view above is found, because setGreen touches all three icons and
        // labels. A string outside the three cases leaves the options as the layout draws them.
        switch (weightGoal) {
            case "1.0":
                setGreen("gain");
                break;
            case "-1.0":
               setGreen("lose");
                break;
            case "0":
                setGreen("maintain");
                break;
        }
        }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each case both recolors and stores the value; the string set here must match the cases
        // in initValues or a restored choice will not be highlighted.
        switch (id) {
            case R.id.loseLayout:
                setGreen("lose");
                weightGoal = "-1.0";
                break;
            case R.id.maintainLayout:
                setGreen("maintain");
                weightGoal = "0";
                break;
            case R.id.gainLayout:
                setGreen("gain");
                weightGoal = "1.0";
                break;


        }
    }
    /**
     * Highlights one option and resets the other two. For example, "gain" turns gain green and
     * calls setOrange for maintain and lose; an unknown name changes nothing.
     */
    private void setGreen(String which) {
        switch (which) {
            case "lose":
                loseImage.setImageResource(R.drawable.menu_btn_lose_green);
                loseText.setTextColor(ActivityCompat.getColor(getContext(),R.color.signup_green));
                setOrange("maintain");
                setOrange("gain");
                break;
            case "gain":
                gainImage.setImageResource(R.drawable.menu_btn_gain_green);
                gainText.setTextColor(ActivityCompat.getColor(getContext(),R.color.signup_green));
                setOrange("maintain");
                setOrange("lose");
                break;
            case "maintain":
                maintainImage.setImageResource(R.drawable.menu_btn_maintain_green);
                maintainText.setTextColor(ActivityCompat.getColor(getContext(),R.color.signup_green));
                setOrange("lose");
                setOrange("gain");
                break;
        }
    }
    /**
     * Changes only the named option's icon and label color; it is called in pairs by setGreen so
     * that exactly one option stays highlighted.
     */
    private void setOrange(String which) {
        switch (which) {
            case "lose":
                loseImage.setImageResource(R.drawable.menu_btn_lose_orange);
                loseText.setTextColor(ActivityCompat.getColor(getContext(),R.color.signup_orange_text));
                break;
            case "gain":
                gainImage.setImageResource(R.drawable.menu_btn_gain_orange);
                gainText.setTextColor(ActivityCompat.getColor(getContext(),R.color.signup_orange_text));
                break;
            case "maintain":
                maintainImage.setImageResource(R.drawable.menu_btn_maintain_orange);
                maintainText.setTextColor(ActivityCompat.getColor(getContext(),R.color.signup_orange_text));
                break;
        }
    }
    /**
     * Returns the goal in its string form ("-1.0", "0" or "1.0"), not as a number.
     */
    public String getWeightGoal() { return weightGoal; }
}

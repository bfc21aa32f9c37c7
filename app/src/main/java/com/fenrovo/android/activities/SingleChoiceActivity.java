/*
 * Shows a list of options passed in through intent extras, with a check mark on the current
 * choice, and returns the chosen index to the caller. A serializable Convertor supplies each row's
 * title and subtitle. Tapping a different row sets RESULT_OK with both the old and the new index.
 * Tapping the row that is already checked closes without setting a result. Every exit goes through
 * onBackPressed and its slide-out animation.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;

import java.io.Serializable;

public class SingleChoiceActivity extends AppCompatActivity {

    ImageView ivBackButton;
    ListView lvOptions;
    TextView tvTitle;
    String title; // title displayed to the viewers
    /**
     * Compared with nothing here; it is only passed back to the caller as "selected_old".
     */
    int selected_old; // index selected when the screen was opened

    SingleChoiceListAdapter adapter = null;

    /**
     * Options from the "list" extra. When it is null, no adapter or click listener is installed.
     */
    Object[] array = null;

    /**
     * Serializable so that a subclass can travel in the intent's "convertor" extra. The default
     * returns String items as their own title and gives every other object an empty title. Its
     * subtitle is always empty, which hides the detail line.
     */
    public static class Convertor implements Serializable {
        // to get the title of the object
        public String getTitle(Object object){ if (object instanceof String) return (String)object; return ""; }
        // the subtitle of the object
        public String getSubTitle(Object object){ return ""; }
    }
    /**
     * Assigned only when extras exist; a null "convertor" extra falls back to the default
     * instance.
     */
    Convertor convertor;
    /**
     * Index of the checked row; getView compares each position against it.
     */
    int selected;

    /**
     * Defaults that stay in effect when the intent carries no extras.
     */
    public SingleChoiceActivity(){
        title = "Select an options...";
        selected = selected_old = 0;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_choice);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Absent keys give a null title and a selected index of 0.
            this.title = bundle.getString("title");
            this.selected = bundle.getInt("selected");
            this.selected_old = this.selected;
            // The extra must be an object array, for example a String[] put under "list".
            this.array = (Object[]) bundle.get("list");
            this.convertor = (Convertor) bundle.getSerializable("convertor");
            if(convertor == null) convertor = new Convertor();
        }
        initData();
        initLayout();
    }

    /**
     * Empty; it is called before initLayout.
     */
    void initData(){
    }
    void initLayout(){
        ivBackButton = (ImageView) findViewById(R.id.iv_left_arrow);
        lvOptions = (ListView) findViewById(R.id.lv_options);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);

        if (array != null){
            adapter = new SingleChoiceListAdapter(this, array);
            lvOptions.setAdapter(adapter);
            lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on the checked row calls no setResult, so the caller receives the
                    // activity's default RESULT_CANCELED.
                    if (position == selected) {
                        onBackPressed(); return;
                    }
                    selected = position;
                    // Redraws the check marks before closing. For example, opened with selected 2,
                    // a tap on row 4 returns selected_old=2 and selected=4.
                    adapter.notifyDataSetChanged();
                    Intent intent=new Intent();
                    intent.putExtra("selected_old", selected_old);
                    intent.putExtra("selected", selected);
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }});
        }
    }

    public void showBackArrowButtons(){
        ivBackButton.setVisibility(View.VISIBLE);
    }
    public void onClickBack(View view){
        onBackPressed();
    }
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the slide-out animation
        // replaces the default exit transition.
        finish();
        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);
    }

    public class SingleChoiceListAdapter extends ArrayAdapter<Object> {
        Object[] items;

        public SingleChoiceListAdapter(final Context context, Object[] items) {
            super(context, R.layout.choices_list_item, items);
            this.items = items;
        }

        @Override
        public int getCount(){
            // The count and the items come from the array held here, not from the superclass
            // storage.
            return this.items.length;
        }

        @Override
        public Object getItem(int position){
            return this.items[position];
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            // Recycled views are reused; every visibility is set again below, so no state is left
            // over from an earlier row.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.choices_list_item, parent, false);

            Object object = getItem(position);
            if (object != null) {
                String title = convertor.getTitle(object);
                    ((TextView) view.findViewById(R.id.tv_name)).setText(title);
                String subtitle = convertor.getSubTitle(object);
                    ((TextView) view.findViewById(R.id.tv_detailed)).setText(subtitle);
                    // An empty subtitle removes the detail line from the layout (GONE); a
                    // non-empty one makes it visible again on a recycled view.
                    if ("".equals(subtitle))
                        view.findViewById(R.id.tv_detailed).setVisibility(View.GONE);
                    else
                        view.findViewById(R.id.tv_detailed).setVisibility(View.VISIBLE);
                // INVISIBLE keeps the check mark's space, so unchecked rows keep the same width as
                // the checked one.
                if (position == selected)
                    ((ImageView) view.findViewById(R.id.iv_view_check)).setVisibility(View.VISIBLE);
                else
                    ((ImageView) view.findViewById(R.id.iv_view_check)).setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}

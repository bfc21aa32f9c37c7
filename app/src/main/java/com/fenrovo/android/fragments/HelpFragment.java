/*
 * Builds a help menu whose rows open web pages in the browser, start an email to support, or open
 * the forum inside WebLoginActivity. initViews wires each row's tap once, while the view is being
 * created, and openEmail and launchForum are public, so other code can call them directly.
 */
package com.fenrovo.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.WebLoginActivity;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

public class HelpFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Existing views in the container are cleared first, so the help layout replaces them
        // instead of stacking on top.
        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.fragment_help, container, false);

        initViews(view);

        return view;
    }

    /**
     * Links five rows to their actions: three open fixed web pages through Utils.startBrowser, one
     * opens an email, and one opens the forum.
     */
    private void initViews(View v) {
        v.findViewById(R.id.user_manual_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://foodtracker.example/help/";
                Utils.startBrowser(url, getContext());
            }
        });
        v.findViewById(R.id.blog_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://blog.foodtracker.example/";
                Utils.startBrowser(url, getContext());
            }
        });
        v.findViewById(R.id.support_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEmail();
            }
        });

        v.findViewById(R.id.university_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.youtube.com/playlist?list=PLwVXgmubuwgJrxhZXqfs-Wv4tSCwUyeIV";
                Utils.startBrowser(url, getContext());
            }
        });
        v.findViewById(R.id.forum_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchForum();
            }
        });
    }

    /**
     * Sends a plain-text intent with the support address as the only recipient, and shows the
     * system chooser with an empty title so the user picks the app that sends it.
     */
    public void openEmail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@foodtracker.example"});
        startActivity(Intent.createChooser(email, ""));
    }

    public void launchForum() {
        Intent intent = new Intent(getHomeActivity(), WebLoginActivity.class);
        // The base address goes through FenrovoQuery.server before the forum path and query are
        // appended, so the final URI depends on what that method returns.
        intent.setData(Uri.parse(FenrovoQuery.server("https://mobile.foodtracker.example/") + "vanilla?mobileForum"));
        // Started for a result under the Crondroid.WEB_LOGIN request code, so the result arrives
        // at onActivityResult tagged with that code.
        startActivityForResult(intent, Crondroid.WEB_LOGIN);
    }
}

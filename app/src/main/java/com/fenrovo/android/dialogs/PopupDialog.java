/*
 * Shows a promotional popup chosen by the holder's type, offered at most once per user for each
 * flag, and reports views and link taps back to the holder. showPopupIfApplicable is the entry
 * point: it checks and sets a per-user flag in shared preferences, then builds the dialog with
 * newInstance, which carries the holder as a serialized argument. onCreate reads the holder back.
 * onCreateView inflates the layout for the holder's type and wires its link and close buttons.
 * onResume tells the holder it was viewed.
 */
package com.fenrovo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.DeviceActivity;
import com.fenrovo.android.activities.GoldActivity;
import com.fenrovo.android.model.PopupHolder;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;

public class PopupDialog extends DialogFragment
{
    /**
     * Read from the arguments in onCreate rather than passed in directly, so a re-created dialog
     * gets it back.
     */
    private PopupHolder holder;


    public static PopupDialog newInstance(PopupHolder holder)
    {
        PopupDialog dialog = new PopupDialog();
        Bundle args = new Bundle();
        // A null holder leaves the key out of the Bundle, so onCreate reads back null.
        if (holder != null)
        {
            args.putSerializable("holder", holder);
        }
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        holder = (PopupHolder) getArguments().getSerializable("holder");
    }

    /**
     * Committing with state loss allowed lets the popup be shown even after the host has saved its
     * state, at the cost of it not being restored.
     */
    @Override
    public void show(FragmentManager manager, String tag)
    {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Full width, content height, no title and a transparent window background leave the
        // inflated layout to supply the whole visible frame.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Every case follows one pattern: the link button dismisses first, then notifies the
        // holder, then runs that type's action if it has one. The close button, which shares one
        // id across all four layouts, only dismisses. Types outside these cases get a null view.
        switch (holder.getType())
        {
            case QARDIO:
            {
                View view = inflater.inflate(R.layout.dialog_qardio_popup, container, false);
                view.findViewById(R.id.linkText).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                        holder.linkClicked();
                        Utils.startBrowser("https://shareasale.com/r.cfm?b=1029256&u=1035620&m=63631&urllink=&afftrack=popup1", getContext());
                    }
                });
                // Only the first type has this second link. It opens a page without dismissing the
                // dialog or notifying the holder.
                view.findViewById(R.id.aboutLink).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Utils.startBrowser("https://www.getqardio.com/about-us/", getContext());
                    }
                });
                view.findViewById(R.id.qardioClose).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                    }
                });
                return view;
            }
            case OURA:
            {
                View view = inflater.inflate(R.layout.dialog_oura_popup, container, false);
                view.findViewById(R.id.linkText).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                        holder.linkClicked();
                        getActivity().startActivity(new Intent(getContext(), DeviceActivity.class));
                    }
                });
                view.findViewById(R.id.qardioClose).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                    }
                });
                return view;
            }
            case TIMESTAMP:
            {
                View view = inflater.inflate(R.layout.dialog_timestamp_popup, container, false);
                view.findViewById(R.id.linkText).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                        holder.linkClicked();
                        getActivity().startActivity(new Intent(getContext(), GoldActivity.class));
                    }
                });
                view.findViewById(R.id.qardioClose).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                    }
                });
                return view;
            }
            // The gold variant's link only dismisses and notifies the holder; it opens no screen.
            case TIMESTAMP_GOLD:
            {
                View view = inflater.inflate(R.layout.dialog_timestamp_gold_popup, container, false);
                view.findViewById(R.id.linkText).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                        holder.linkClicked();
                    }
                });
                view.findViewById(R.id.qardioClose).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                    }
                });
                return view;
            }
            default:
                return null;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

    }

    /**
     * The flag for the holder's type is set as soon as its check passes, before the dialog is
     * created, so later calls for that user return early.
     */
    public static void showPopupIfApplicable(PopupHolder holder, Context context, FragmentManager fragmentManager)
    {
        switch (holder.getType())
        {
            case QARDIO:
            {
                // The first type also needs the current user to have ads enabled. Without ads it
                // returns before setting the flag, so it can still appear on a later call once ads
                // are enabled.
                if (!FenrovoApplication.get().getCurrentUser().isShowAds() || SharePref.getBoolean(context, "QARDIO_POPUP" + FenrovoApplication.get().getCurrentUser().getUserId(), false))
                {
                    return;
                }
                SharePref.putBoolean(context, "QARDIO_POPUP" + FenrovoApplication.get().getCurrentUser().getUserId(), true);
                break;

            }
            case OURA:
            {
                if (SharePref.getBoolean(context, "OURA_POPUP" + FenrovoApplication.get().getCurrentUser().getUserId(), false))
                {
                    return;
                }
                SharePref.putBoolean(context, "OURA_POPUP" + FenrovoApplication.get().getCurrentUser().getUserId(), true);
                break;
            }
            // Both timestamp types share one flag, so once either has been shown, neither is
            // offered again to that user.
            case TIMESTAMP:
            case TIMESTAMP_GOLD:
            {
                if (SharePref.getBoolean(context, "TIMESTAMP_POPUP" + FenrovoApplication.get().getCurrentUser().getUserId(), false))
                {
                    return;
                }
                SharePref.putBoolean(context, "TIMESTAMP_POPUP" + FenrovoApplication.get().getCurrentUser().getUserId(), true);
                break;
            }
            // Other types return before any dialog is created.
            default:
                return;

        }
        PopupDialog dialog = PopupDialog.newInstance(holder);
        dialog.show(fragmentManager, "POPUP");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the holder is told about each return to the foreground while
        // the popup is open. getContext is checked because the fragment may have no host.
        if (holder != null && getContext() != null)
        {
            holder.viewed(getContext());
        }
    }
}

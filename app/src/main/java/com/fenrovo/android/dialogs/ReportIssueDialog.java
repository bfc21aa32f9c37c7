/*
 * Collects two photos and a comment to report a problem with a food entry, then sends them with
 * the food id and barcode. Tapping either photo row starts the camera through the host activity
 * and records the target URI in a serializable container. processPhoto shows a thumbnail and marks
 * that photo as taken, and setPhotos reruns it on each resume and after restore. The container
 * also carries the comment across saved state. reportIssue checks that both photos are marked and
 * the comment is not blank, uploads on a background thread, dismisses at once and shows the
 * outcome through the activity.
 */
package com.fenrovo.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.interfaces.ReportIssueCallbacks;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.io.Serializable;

public class ReportIssueDialog extends DialogFragment implements View.OnClickListener
{

    LinearLayout nutritionLabelPhotoLayout;
    LinearLayout packagePhotoLayout;
    ImageView nutritionLabelCamera;
    ImageView packageCamera;
    EditText comment;
    Button uploadSave;
    Button cancelButton;
    /**
     * Last view passed to takePhoto. onClickClickedView replays its click, which starts the same
     * photo request again.
     */
    public View clickedView;
    /**
     * Holds all the state that has to survive re-creation: photo URIs, taken flags, comment, food
     * id and barcode. onSaveInstanceState saves it whole, and restore swaps it in.
     */
    ReportIssueContainer container = new ReportIssueContainer();

    public static ReportIssueDialog newInstance(int foodId, String barcode)
    {
        ReportIssueDialog dialog = new ReportIssueDialog();
        Bundle args = new Bundle();
        args.putInt("foodId", foodId);
        // A null barcode is stored as an empty string, so the getString default in onCreateDialog
        // never applies to it.
        args.putString("barcode", barcode != null ? barcode : "");
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // setStyle has to run before super.onCreateDialog, because the style and theme are applied
        // when the dialog is constructed.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Bundle args = getArguments();
        // These are copied from the arguments each time the dialog is built. restore may later
        // replace the whole container with the saved one.
        container.foodId = args.getInt("foodId");
        container.barcode = args.getString("barcode", null);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Restoring is done here rather than in onCreateDialog because setPhotos writes into the
        // comment field and the image views created in onCreateView.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (savedInstanceState != null)
        {
            restore(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_report_issue, container, false);
        nutritionLabelPhotoLayout = (LinearLayout) view.findViewById(R.id.nutritionPhotoLayout);
        packagePhotoLayout = (LinearLayout) view.findViewById(R.id.packagePhotoLayout);
        nutritionLabelCamera = (ImageView) view.findViewById(R.id.nutritionCamera);
        comment = (EditText) view.findViewById(R.id.issueComment);
        packageCamera = (ImageView) view.findViewById(R.id.packageCamera);
        uploadSave = (Button) view.findViewById(R.id.upload_save);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);

        packagePhotoLayout.setOnClickListener(this);
        nutritionLabelPhotoLayout.setOnClickListener(this);
        uploadSave.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return view;
    }

    private void restore(Bundle savedInstanceState)
    {
        // This local shadows the field, hence the explicit this. The field is replaced only when a
        // saved container exists.
        ReportIssueContainer container = (ReportIssueContainer) savedInstanceState.getSerializable("container");
        if (container != null)
        {
            this.container = container;
            setPhotos();
        }
    }

    // Request code 70 is the nutrition label photo, 71 the package / facts panel photo
    private void setPhotos()
    {
        // A photo is reprocessed only when its URI is set and non-empty, so its thumbnail
        // reappears after restore or resume.
        if (container.factsURI != null && !container.factsURI.isEmpty())
            processPhoto(Crondroid.PHOTO_FACTS);

        if (container.labelURI != null && !container.labelURI.isEmpty())
            processPhoto(Crondroid.PHOTO_LABEL);

        // A saved comment overwrites the field text. The container's copy is refreshed from the
        // field in onSaveInstanceState and reportIssue.
        if (container.comment != null)
            comment.setText(container.comment);
    }

    @Override
    public void onClick(View v)
    {
        // One listener serves all four buttons and dispatches on the view id.
        switch (v.getId())
        {
            case R.id.nutritionPhotoLayout:
            {
                takePhoto(v, Crondroid.PHOTO_LABEL);
                break;
            }
            case R.id.packagePhotoLayout:
            {
                takePhoto(v, Crondroid.PHOTO_FACTS);
                break;
            }
            case R.id.upload_save:
            {
                reportIssue();
                break;
            }
            case R.id.cancelButton:
            {
                dismissAllowingStateLoss();
                break;
            }
        }
    }

    private void reportIssue()
    {
        // Both flags become true only after processPhoto succeeds for each photo. takePhoto clears
        // a flag whenever a new capture starts.
        if (!container.labelPhoto || !container.factsPhoto)
        {
            Toast.makeText(getContext(), "Please take two photos", Toast.LENGTH_LONG).show();
            return;
        }
        if (comment.getText().toString().trim().isEmpty())
        {
            Toast.makeText(getContext(), "Please enter a comment", Toast.LENGTH_LONG).show();
            return;
        }
        container.comment = getComment();

        // The activity is captured before the thread starts because the dialog is dismissed right
        // after, and getActivity can return null once the fragment is detached.
        final Activity act = getActivity();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Both photos are read into byte arrays from their URIs on this worker thread.
                    // The callback returns to the UI thread through the captured activity.
                    FenrovoQuery.reportIssue(Utils.getPhotoByteArray(container.labelURI, act.getContentResolver()), Utils.getPhotoByteArray(container.factsURI, act.getContentResolver()), container.comment, container.foodId, new ReportIssueCallbacks()
                    {
                        @Override
                        public void onReportResponse(final String response)
                        {
                            act.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        if (response != null)
                                        {
                                            // "0" shows the pending-issue toast, any other
                                            // non-null response shows the thanks dialog, and null
                                            // shows nothing.
                                            if (response.equals("0"))
                                            {
                                                Toast.makeText(act, "You already have a pending issue", Toast.LENGTH_LONG).show();
                                            } else
                                            {
                                                UIHelper.showMessageDialogWithTitle(act, "Thanks!", "Your report will be reviewed by our nutrition commandos and they will correct any errors");
                                            }
                                        }
                                    } catch (Exception e)
                                    {
                                        Log.e("SumFrag", e.getMessage());
                                    }
                                }
                            });
                        }
                    }, container.barcode);

                } catch (final Exception e)
                {
                    // An exception message containing "No such" is shown as unsupported image
                    // upload, and every other error goes to Crondroid.handleError.
                    if (e.getMessage() != null && e.getMessage().contains("No such"))
                    {
                        act.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                UIHelper.showErrorDialog(act, "Error", "Your device does not support image uploads");
                            }
                        });
                    } else
                    {
                        Crondroid.handleError(act, e.getMessage(), e);
                    }
                }
            }
        }).start();
        // Dismissal does not wait for the upload. Outcomes are shown through the captured
        // activity, which outlives this dialog.
        dismissAllowingStateLoss();
    }

    public String getComment()
    {
        return comment.getText().toString().trim();
    }

    /**
     * Nothing happens without the permissions. Once they are granted, the URI is set and its flag
     * cleared, so a retake counts as missing until its result is processed.
     */
    public void takePhoto(View clickedView, int rType)
    {
        this.clickedView = clickedView;
        if (Utils.checkPermissions(getActivity(), Crondroid.PICTURE_PERMISSIONS, Crondroid.PERMISSION_REQUEST_CAMERA_INTERNAL_EXTERNAL_STORAGE))
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (rType == Crondroid.PHOTO_LABEL) {
                container.labelURI = Utils.buildSaveUri(takePictureIntent, getActivity().getContentResolver());
                container.labelPhoto = false;
            } else {
                container.factsURI = Utils.buildSaveUri(takePictureIntent, getActivity().getContentResolver());
                container.factsPhoto = false;
            }
            // The request goes through the activity rather than the fragment, so the result
            // reaches the activity's onActivityResult with rType as the request code.
            getActivity().startActivityForResult(takePictureIntent, rType);
        }
    }

    public void processPhoto(int imageType)
    {
        // The photo type picks both the URI and the target image view. The flag is set only when
        // the thumbnail step reports success, so after a failed capture reportIssue still refuses
        // to send.
        if (Utils.processPhotoAddThumbnailToImageView(getActivity(), (imageType == Crondroid.PHOTO_LABEL) ? container.labelURI : container.factsURI, (imageType == Crondroid.PHOTO_LABEL) ? nutritionLabelCamera : packageCamera))
        {
            if (imageType == Crondroid.PHOTO_LABEL)
                container.labelPhoto = true;
            else
                container.factsPhoto = true;
        }
    }

    public void onClickClickedView()
    {
        onClick(clickedView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The comment is copied from the field before saving, because the container otherwise
        // holds only whatever was last set.
        container.comment = getComment();
        outState.putSerializable("container", container);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rerunning setPhotos on each resume is what makes a photo from the camera app show up
        // once this dialog is back in front.
        setPhotos();
    }

    /**
     * A plain serializable holder, so the whole report state fits into one Bundle entry.
     */
    public static class ReportIssueContainer implements Serializable
    {
        public String labelURI;
        public String factsURI;
        public boolean labelPhoto = false;
        public boolean factsPhoto = false;
        public String comment;
        public int foodId;
        public String barcode;
    }
}

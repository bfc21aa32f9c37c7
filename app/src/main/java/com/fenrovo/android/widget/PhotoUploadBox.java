/*
 * Shows one note photo in an inflated layout and lets the user take, change, delete or open it
 * full screen. One of the three static factories sets the starting state. A local photo is decoded
 * and shown at once; a remote one is downloaded and blurred on a worker thread, then posted back
 * to the UI thread. When editable, tapping the photo switches between the plain image and a
 * blurred, dimmed copy with change and delete buttons. The owning activity must forward its
 * activity result to onPhotoChosen and its permission result to onPhotoPermissionsResult, then
 * read getPhotoUrlToUpload and isPhotoDeleted.
 */
package com.fenrovo.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.FullScreenPhotoActivity;
import com.fenrovo.android.dialogs.GoldGateDialog;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.PhotoBluring;
import com.fenrovo.android.utils.Utils;

import java.io.InputStream;

public class PhotoUploadBox extends LinearLayout implements View.OnClickListener
{

    /**
     * A saturation of 0.7 only partly removes colour, which dims the blurred image while the edit
     * buttons are shown.
     */
    private final ColorMatrixColorFilter greyFilter;
    private final AppCompatActivity callingActivity;
    /**
     * When false, taps on the photo never reveal the change and delete buttons.
     */
    private final boolean editable;
    /**
     * Supplied by the caller and shown whenever no photo is displayed; its id decides which
     * onClick case it reaches.
     */
    private final View takePhotoButton;
    private final ImageButton viewPhotoButton;
    /**
     * Content URI of the picked or captured photo; it is returned for upload only while
     * photoSelected is true.
     */
    private String localPhotoURI;
    /**
     * Passed to the full-screen viewer; it is only set for remote photos.
     */
    private String externalPhotoURI;
    private Dialog loadingDialog;
    private boolean photoSelected;
    private boolean photoDeleted;
    /**
     * Set true only after a remote download, so the view button is offered just for photos that
     * came from the server.
     */
    private boolean showViewButton = false;
    private Bitmap image;
    /**
     * Made once per image, so switching to the edit state needs no new blur.
     */
    private Bitmap blurredImage;
    private ImageView photoImageView;
    private LinearLayout photoButtons;
    /**
     * Records which of the two display states is showing, for handleImageClicked.
     */
    private boolean blurred;


    /**
     * Private, so the factories below fix the argument combinations. The layout is inflated before
     * the findViewById calls, and the photo state is set up before the listeners are attached.
     */
    private PhotoUploadBox(AppCompatActivity context, String initialPhotoURI, String initialExternalPhotoURI, boolean fromExternal,
                           final View takePhotoButton, boolean editable)
    {
        super(context);
        this.editable=editable;
        this.takePhotoButton = takePhotoButton;
        this.callingActivity = context;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.7f);
        greyFilter = new ColorMatrixColorFilter(matrix);
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.photo_upload_box, this, true);
        viewPhotoButton = (ImageButton) findViewById(R.id.viewPhotoButton);
        photoImageView = (ImageView) findViewById(R.id.noteCamera);
        photoButtons = (LinearLayout) findViewById(R.id.photoButtons);
        if (initialPhotoURI != null)
        {
            photoSelected=true;
            if (fromExternal)
            {
                // For remote photos, externalPhotoURI (used by the full-screen viewer) holds
                // initialPhotoURI, while the download uses initialExternalPhotoURI. localPhotoURI
                // stays null, so getPhotoUrlToUpload returns null until a new photo is picked.
                this.externalPhotoURI = initialPhotoURI;
                getImageFromServerInBackground(initialExternalPhotoURI);

            } else
            {
                photoSelected=true;
                // A restored local photo is still to be uploaded.
                localPhotoURI = initialPhotoURI;
                processLocalPhoto(photoImageView, initialPhotoURI);
            }
        } else
        {
            // With no photo, the take button shows and the image is hidden; this also marks the
            // box as deleted.
            removeAnyPhotoAndHide();
        }
        photoImageView.setOnClickListener(this);
        // The take button's onClick case depends on its id: addPhotoButton goes through the gold
        // check, while any other unlisted id falls to default and toggles the photo.
        this.takePhotoButton.setOnClickListener(this);
        this.findViewById(R.id.changePhotoButton).setOnClickListener(this);
        this.findViewById(R.id.deletePhotoButton).setOnClickListener(this);
        this.findViewById(R.id.notePhotoLayout).setOnClickListener(this);
        viewPhotoButton.setOnClickListener(this);
    }

    /**
     * True after any removeAnyPhotoAndHide call, including construction with no photo or a
     * cancelled pick, until a new photo is picked.
     */
    public boolean isPhotoDeleted()
    {
        return photoDeleted;
    }

    /**
     * Passes the same URI for both roles; only the first is read, because the local branch ignores
     * the external one.
     */
    public static PhotoUploadBox InitialiseWithFileSystemPhoto(AppCompatActivity context, final String localPhotoURI,final View takePhotoButton,boolean editable)
    {
        return new PhotoUploadBox(context, localPhotoURI, localPhotoURI, false,takePhotoButton,editable);

    }

    public static PhotoUploadBox InitialiseWithNoPhoto(AppCompatActivity context,final View takePhotoButton,boolean editable)
    {
        return new PhotoUploadBox(context, null,null, false,takePhotoButton,editable);

    }
    public static PhotoUploadBox InitialiseWithRemotePhotoUrl(AppCompatActivity context, final String localPhotoURI, final String externalPhotoURI,final View takePhotoButton,boolean editable)
    {
        return new PhotoUploadBox(context, localPhotoURI, externalPhotoURI, true,takePhotoButton,editable);

    }

    /**
     * Gated on photoSelected because a delete leaves localPhotoURI set; after a delete this
     * returns null even though the URI remains.
     */
    public String getPhotoUrlToUpload()
    {
        if (photoSelected)
        {
            return localPhotoURI;
        } else
        {
            return null;
        }
    }

    private void getImageFromServerInBackground(final String url)
    {
        // The image view is shown but disabled, so taps do nothing until the download succeeds or
        // fails.
        photoImageView.setVisibility(VISIBLE);
        photoImageView.setEnabled(false);
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {

                    // Runs off the UI thread; the bitmap fields are written here, and views are
                    // touched only inside the posted runnables.
                    image = Utils.getBitmapFromURL(url);
                    showViewButton = true;
                    blurredImage = PhotoBluring.blur(PhotoUploadBox.this.getContext(), image);
                    // post moves the view updates back to the UI thread, where views must be
                    // changed.
                    PhotoUploadBox.this.post(new Runnable()
                    {
                        public void run()
                        {
                            photoImageView.setEnabled(true);
                            showNormalPhoto();
                        }
                    });


                } catch (final Exception e)
                {
                    PhotoUploadBox.this.post(new Runnable()
                    {
                        public void run()
                        {
                            removeAnyPhotoAndHide();
                            photoImageView.setEnabled(true);
                            Crondroid.handleError(callingActivity, "Error retrieving note photo", e);

                        }
                    });


                }
            }
        }).start();
    }

    /**
     * The plain state: no filter, no edit buttons, the view button only for downloaded photos, and
     * the take button hidden because a photo is present.
     */
    private void showNormalPhoto()
    {
        photoImageView.clearColorFilter();
        photoImageView.setImageBitmap(image);
        photoButtons.setVisibility(GONE);
        photoImageView.setVisibility(VISIBLE);
        viewPhotoButton.setVisibility(showViewButton?VISIBLE:GONE);
        blurred = false;
        takePhotoButton.setVisibility(GONE);
    }

    /**
     * Swaps in the blurred copy under the grey filter and shows the change and delete buttons; the
     * view button stays hidden while editing.
     */
    private void showBlurredImageAndOptions()
    {
        viewPhotoButton.setVisibility(GONE);
        photoButtons.setVisibility(VISIBLE);
        photoImageView.setColorFilter(greyFilter);
        photoImageView.setImageBitmap(blurredImage);
        blurred = true;

    }

    /**
     * Clears the bitmaps and flags but not localPhotoURI; getPhotoUrlToUpload relies on
     * photoSelected being false instead.
     */
    private void removeAnyPhotoAndHide()
    {
        photoButtons.setVisibility(GONE);
        viewPhotoButton.setVisibility(GONE);
        image = null;
        blurredImage = null;
        blurred = false;
        photoSelected=false;
        photoImageView.setVisibility(GONE);
        photoDeleted=true;
        takePhotoButton.setVisibility(VISIBLE);
    }

    private void processLocalPhoto(final ImageView photoImageView, final String photoURI)
    {
        Bitmap bitmap = null;
        // try-with-resources closes the stream; any open or decode failure is only logged and
        // leaves bitmap null.
        try (InputStream stream = getContext().getContentResolver().openInputStream(Uri.parse(photoURI)))
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // With a null bitmap nothing on screen changes, and photoSelected keeps whatever the
        // caller set.
        if (bitmap != null)
        {
            // check orientation for image rotation validation
            image = Utils.resize(bitmap);
            image = Utils.imageOreintationValidator(getContext().getContentResolver(), image, photoURI);
            blurredImage = PhotoBluring.blur(getContext(), image);
            showNormalPhoto();

        }
    }

    private void handleImageClicked()
    {
        // Read-only boxes ignore taps on the photo; editable ones switch between the plain and
        // edit states.
        if (editable)
        {
            if (blurred)
            {
                showNormalPhoto();
            } else
            {
                showBlurredImageAndOptions();
            }
        }
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.addPhotoButton:
                // Adding and changing a photo both require gold; other users get the gold gate
                // dialog instead of the picker.
                if (FenrovoQuery.isGold())
                {
                    takePhotoIfPermission();
                } else
                {
                    goldGate();
                }
                break;
            case R.id.changePhotoButton:
                if (FenrovoQuery.isGold())
                {
                    takePhotoIfPermission();
                } else
                {
                    goldGate();
                }
                break;
            // Deleting needs no gold check.
            case R.id.deletePhotoButton:
                removeAnyPhotoAndHide();
                break;
            case R.id.noteCamera:
                handleImageClicked();
                break;
            case R.id.viewPhotoButton:
                viewPhoto();
                break;
            // Handles notePhotoLayout and any other id, such as a take button whose id is not
            // addPhotoButton.
            default:
                handleImageClicked();
        }
    }

    private void viewPhoto()
    {
        Intent intent = new Intent(callingActivity, FullScreenPhotoActivity.class);
        // externalPhotoURI is set only for remote photos, and those are the only ones for which
        // the view button is shown.
        intent.putExtra("url", externalPhotoURI);
        callingActivity.startActivity(intent);
    }

    private void takePhotoIfPermission()
    {
        // When the check fails, the picker opens only after onPhotoPermissionsResult reports a
        // grant; 49 is the request code passed along.
        if (Utils.checkPermissions(callingActivity, Crondroid.PICTURE_PERMISSIONS, 49))
        {
            takePhoto();
        }
    }

    private void takePhoto()
    {
        Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera's save URI is stored before launch because a camera result may carry no data
        // URI, and onPhotoChosen then falls back to this value.
        localPhotoURI = Utils.buildSaveUri(intentPicture, getContext().getContentResolver());
        //chooser for images from gallery

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT,  null);
        pickIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select from:");
        // The chooser offers content pickers for images plus the camera intent as an extra choice;
        // its result comes back with request code Crondroid.PHOTO_NOTE.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentPicture});


        callingActivity.startActivityForResult(chooserIntent, Crondroid.PHOTO_NOTE);
    }

    public void onPhotoChosen(int resultCode,Intent data)
    {

        // A returned data URI, as from a gallery pick, replaces the prepared camera URI; without
        // one, the camera URI from takePhoto is decoded.
        if (resultCode == Activity.RESULT_OK)
        {
            if (data != null && data.getData() != null)
            {
                localPhotoURI = data.getData().toString();
            }
            photoSelected=true;
            photoDeleted=false;
            // A newly chosen photo is local, so the full-screen view button stays hidden.
            showViewButton=false;
            processLocalPhoto(photoImageView, localPhotoURI);
        } else
        {
            // Cancelling also removes any photo that was shown before the picker opened.
            localPhotoURI = null;
            removeAnyPhotoAndHide();
        }
    }

    public void onPhotoPermissionsResult(String[] permissions, int[] grantResults)
    {
        // Only the first result is checked, so the first requested permission decides.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            takePhoto();
        }
    }
    private void goldGate()
    {
        // Skips the gold gate dialog when Utils.isValidActivity rejects the activity.
        if (Utils.isValidActivity(callingActivity))
        {
            DialogFragment newFragment = GoldGateDialog.newInstance();
            newFragment.show(callingActivity.getSupportFragmentManager(), "gold_gate");
        }
    }
}

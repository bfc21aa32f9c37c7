/*
 * Collects two photos for a scanned barcode, a nutrition label shot and a package shot, and then
 * hands off to NewFoodActivity to create a custom food. Tapping a photo area first checks the
 * storage permission, then stores a MediaStore target URI and starts the camera through the host
 * Activity. The photo flags only turn true when processPhoto is called afterwards with the same
 * request code. UploadLabelInfoContainer copies the barcode, URIs, flags and checkbox out of a
 * live dialog, and the container-taking constructor feeds them back in and rebuilds the
 * thumbnails.
 */
package com.fenrovo.android.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.NewFoodActivity;
import com.fenrovo.android.utils.Utils;

import java.io.Serializable;

public class UploadLabelDialog extends Dialog implements View.OnClickListener {


    LinearLayout nutritionLabelPhotoLayout;
    LinearLayout packagePhotoLayout;
    ImageView nutritionLabelCamera;
    ImageView packageCamera;
    Button uploadSave; Button cancelButton;
    /**
     * Set to true only by processPhoto after a successful thumbnail load, and reset to false by
     * takePhoto on a retake. The save button requires both flags.
     */
    public boolean labelPhoto=false;
    public boolean factsPhoto=false;
    public CheckBox email;
    /**
     * Both permissions are requested together, but checkPermissions only tests
     * WRITE_EXTERNAL_STORAGE to decide whether to ask.
     */
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private TextView skipAndCreate;

    /**
     * Must be an Activity, because it is cast to Activity to start the camera, start
     * NewFoodActivity and request permissions.
     */
    Context createdActivtiy;
    public String barcode;
    public String labelURI;
    public String factsURI;

    public static class UploadLabelInfoContainer implements Serializable {
        /**
         * Being transient, the dialog reference is not serialized. After deserialization it is
         * null, so save copies nothing and shouldSave returns false.
         */
        public transient UploadLabelDialog dialog;

        public UploadLabelInfoContainer(UploadLabelDialog d) {
            dialog = d;

        }

        public String barcode;
        public String labelURI;
        public String factsURI;
        public boolean labelPhoto=false;
        public boolean factsPhoto=false;
        public boolean email=false;

        /**
         * Snapshots the dialog's current state. It reads the email checkbox, so it is only valid
         * on a dialog whose init has run.
         */
        public void save() {
            if (dialog != null) {
                barcode = dialog.barcode;
                labelURI = dialog.labelURI;
                factsURI = dialog.factsURI;
                labelPhoto = dialog.labelPhoto;
                factsPhoto = dialog.factsPhoto;
                email = dialog.email.isChecked();
            }
        }

        public boolean shouldSave() {
            return dialog != null && dialog.isShowing();
        }
    }

    /**
     * init runs before restoring thumbnails because processPhoto draws into image views that init
     * looks up. The checkbox is likewise set only after init.
     */
    public UploadLabelDialog(Context context, UploadLabelInfoContainer cont) {
        super(context);
        createdActivtiy = context;
        barcode=cont.barcode;
        labelURI = cont.labelURI;
        factsURI = cont.factsURI;
        labelPhoto=cont.labelPhoto;
        factsPhoto=cont.factsPhoto;
        init();

        // 71 = package photo, 70 = nutrition label photo
        if (factsURI!= null) processPhoto(Crondroid.PHOTO_FACTS);
        if (labelURI!= null) processPhoto(Crondroid.PHOTO_LABEL);

        email.setChecked(cont.email);
    }

    /**
     * Starts a fresh dialog for the barcode, with no URIs and both photo flags false.
     */
    public UploadLabelDialog(Context context,String barcode) {
        super(context);
        createdActivtiy = context;
        this.barcode = barcode;
        init();


    }

    /**
     * The no-title feature must be requested before setContentView, since Android rejects
     * requestFeature once content has been added.
     */
    private void init() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload_labels);
        getWindow()
                .setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                );
        nutritionLabelPhotoLayout = (LinearLayout) findViewById(R.id.nutritionPhotoLayout);
        packagePhotoLayout = (LinearLayout) findViewById(R.id.packagePhotoLayout);
        nutritionLabelCamera = (ImageView) findViewById(R.id.nutritionCamera);
        email=(CheckBox) findViewById(R.id.labelEmailNotification);
        packageCamera = (ImageView) findViewById(R.id.packageCamera);
        uploadSave = (Button) findViewById(R.id.upload_save);
        cancelButton=(Button)findViewById(R.id.cancelButton);
        skipAndCreate=(TextView)findViewById(R.id.skipAndCreateFood);
        skipAndCreate.setPaintFlags(skipAndCreate.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        packagePhotoLayout.setOnClickListener(this);
        nutritionLabelPhotoLayout.setOnClickListener(this);
        uploadSave.setOnClickListener(this);
        skipAndCreate.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.cancelButton:
                cancel();
                break;
            case R.id.nutritionPhotoLayout:
                // When permission is missing, no camera starts. The view is kept so
                // onClickClickedView can replay this same click later.
                if(checkPermissions(v)) {
                    takePhoto(Crondroid.PHOTO_LABEL);

                }
                break;
            case R.id.packagePhotoLayout:
                if(checkPermissions(v)) {
                    takePhoto(Crondroid.PHOTO_FACTS);
                }
                break;
            case R.id.skipAndCreateFood:
                SkipAndCreateFood();
                break;
            case R.id.upload_save:
                createCustomFoodAndOnResultSave();

                break;
        }
    }

    /**
     * The skip path sends only the barcode to NewFoodActivity, so no photos go with it, and it
     * closes the dialog.
     */
    private void SkipAndCreateFood() {
        Intent intent=new Intent(createdActivtiy, NewFoodActivity.class);
        intent.putExtra("barcode",barcode);
        ((Activity)createdActivtiy).startActivityForResult(intent, Crondroid.ADD_CUSTOM_FOOD_FOR_BARCODE);
        cancel();
    }

    private void createCustomFoodAndOnResultSave() {
        // Both photos are required. For example, if a label photo was processed but the package
        // photo was just retaken and not yet processed, factsPhoto is false and the toast shows.
        if ((!labelPhoto)||(!factsPhoto)) {
            Toast.makeText(createdActivtiy,"Please take two photos",Toast.LENGTH_LONG).show();
        }
        else {
            // Unlike the skip path, the dialog stays open here. Only the barcode goes into the
            // intent, and the photo URIs remain on the dialog.
            Intent intent=new Intent(createdActivtiy, NewFoodActivity.class);
            intent.putExtra("barcode",barcode);
            ((Activity)createdActivtiy).startActivityForResult(intent, Crondroid.ADD_CUSTOM_FOOD_FOR_BARCODE_AND_SEND_TO_SERVER);

        }
    }


    private void takePhoto(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target URI is stored before the camera starts, so it is already known when the
        // result comes back. A retake replaces it and clears the photo flag until the new photo
        // is processed.
        if (requestCode==Crondroid.PHOTO_LABEL) {
            labelURI = buildSaveUri(takePictureIntent);
            labelPhoto = false;
        } else {
            // Any request code other than PHOTO_LABEL is treated as the package photo.
            factsURI = buildSaveUri(takePictureIntent);
            factsPhoto = false;
        }
        ((Activity) createdActivtiy).startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * The view whose click was held back while a permission request is pending.
     */
    View clickedView;

    private boolean checkPermissions(View v) {
        int permissionStorage = ActivityCompat.checkSelfPermission(createdActivtiy, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            clickedView=v;
            ActivityCompat.requestPermissions((Activity) createdActivtiy, PERMISSIONS_STORAGE, Crondroid.PERMISSION_REQUEST_EXTERNAL_STORAGE);
            return false;
        }else{
            return true;
        }
    }

    public String buildSaveUri(Intent takePictureIntent) {
        return buildSaveUri(takePictureIntent, createdActivtiy.getContentResolver());
    }

    /**
     * Inserts a MediaStore row carrying only the image/jpeg MIME type to obtain a content URI.
     * EXTRA_OUTPUT then tells the camera app to write the full image there. The URI is returned as
     * a string so it fits the Serializable container.
     */
    public static String buildSaveUri(Intent takePictureIntent, ContentResolver resolver) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri fileUri = resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return fileUri.toString();
    }


    /**
     * Picks the URI and image view by request code. The flag is set only when the helper returns
     * true, so a failed load leaves it false and saving stays blocked.
     */
    public void processPhoto(int requestCode) {
        boolean photoAdded = Utils.processPhotoAddThumbnailToImageView((Activity) createdActivtiy, requestCode == Crondroid.PHOTO_LABEL ? labelURI : factsURI,
                requestCode == Crondroid.PHOTO_LABEL ? nutritionLabelCamera : packageCamera);
        if (photoAdded) {
            if (requestCode == Crondroid.PHOTO_LABEL){
                labelPhoto=true;
            }
            else{
                factsPhoto=true;
            }
        }
    }

    /**
     * Re-runs onClick for the stored view, which repeats the permission check and starts the
     * camera for the same photo area.
     */
    public void onClickClickedView() {
        onClick(clickedView);
    }
}

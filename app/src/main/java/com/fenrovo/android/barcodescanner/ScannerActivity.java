package com.fenrovo.android.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The barcode scan screen, started for result 1000. This host has no camera, so the barcode is
 * typed in; it is returned as the "barcode" extra of RESULT_OK, and Back cancels.
 */
public class ScannerActivity extends Activity {

    public static final String EXTRA_BARCODE = "barcode";

    private EditText barcodeBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        barcodeBox = new EditText(this);
        barcodeBox.setHint("Barcode");
        barcodeBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button done = new Button(this);
        done.setText("Search");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDone();
            }
        });
        layout.addView(barcodeBox);
        layout.addView(done);
        setContentView(layout);
    }

    private void onClickDone() {
        String barcode = barcodeBox.getText().toString().trim();
        if (barcode.isEmpty()) {
            barcodeBox.setError("Enter the barcode");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_BARCODE, barcode));
        finish();
    }
}

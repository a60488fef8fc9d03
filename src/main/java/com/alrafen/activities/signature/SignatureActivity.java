/*
 * Lets the user draw a signature in landscape, starting from any image already stored at the path
 * given in the launch intent. The outcome is reported with a broadcast rather than an activity
 * result. Done writes the drawing to that path, or deletes the file when the view is empty, then
 * broadcasts SIGNATURE_DONE_INTENT with SIGNATURE_CANCELED false. Back, and the Cancel button in
 * Ally configurations, broadcast it with true. Clear only empties the view and leaves the stored
 * file alone.
 */
package com.alrafen.activities.signature;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.activities.BaseActivity;

/**
 * The signature activity allows the user to draw a signature
 */
public class SignatureActivity extends BaseActivity {

    // --------------------------------
    // Constants
    // --------------------------------
    public static final String SIGNATURE_TITLE = "signatureTitle";
    public static final String SIGNATURE_PATH = "signaturePath";
    public static final String SIGNATURE_CANCELED = "signatureCancel";
    /**
     * Receivers match on this action; the SIGNATURE_CANCELED extra tells a saved signature from a
     * cancelled one.
     */
    public static final String SIGNATURE_DONE_INTENT = "com.alrafen.done.signature";

    // --------------------------------
    // Private Properties
    // --------------------------------
    private SignatureView signatureView;
    private String signaturePath;
    private String title;

    // --------------------------------
    // Lifecycle Methods
    // --------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ally configurations get a layout with a cancel button, which is wired below only for
        // them.
        if (getConfigurationManager().isAlly()) {
            setContentView(R.layout.signature_activity_special_layout);
        } else {
            setContentView(R.layout.signature_activity_layout);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // The launch intent must carry extras. The title is optional; when it is absent the
        // layout's own title text stays.
        title = getIntent().getExtras().getString(SIGNATURE_TITLE);
        if (title != null) {
            ((TextView)findViewById(R.id.titleTextView)).setText(title);
        }

        // This path is where an earlier signature is read from, and where Done writes or deletes.
        signaturePath = getIntent().getExtras().getString(SIGNATURE_PATH);

        signatureView = (SignatureView)findViewById(R.id.signatureView);
        loadSignature(signaturePath, signatureView);

        if (getConfigurationManager().isAlly()) {
            Button cancelButton = findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelled signature, reported as Back reports it
                    onBackPressed();
                }
            });
        }

        Button doneButton = (Button)findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty view deletes any stored file, so an earlier signature does not outlive
                // a cleared drawing.
                if (signatureView.hasSignature()) {
                    SignatureUtils.saveSignature(signatureView.getSignature(), signaturePath);
                } else {
                    SignatureUtils.deleteSignature(signaturePath);
                }

                // finish only schedules the close, so the broadcast below still goes out.
                finish();

                Intent signatureDoneIntent = new Intent();
                signatureDoneIntent.putExtra(SIGNATURE_CANCELED, false);
                signatureDoneIntent.setAction(SIGNATURE_DONE_INTENT);
                sendBroadcast(signatureDoneIntent);
            }
        });

        Button clearButton = (Button)findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
    }


    @Override
    public void onBackPressed() {
        Intent signatureDoneIntent = new Intent();
        signatureDoneIntent.putExtra(SIGNATURE_CANCELED, true);
        signatureDoneIntent.setAction(SIGNATURE_DONE_INTENT);
        sendBroadcast(signatureDoneIntent);
        // The cancel broadcast goes out before the superclass handles Back.
        super.onBackPressed();
    }

    /**
     * Load the signature and set it to the signature view
     *
     * @param signaturePath the image path of the signature
     * @param signView the view to set the signature bitmap to
     */
    private void loadSignature(String signaturePath, SignatureView signView) {
        Bitmap sig = SignatureUtils.getSignature(signaturePath);
        // A missing or unreadable file gives null and leaves the view blank.
        if (sig != null) {
            signView.setSignature(sig);
        }
    }
}

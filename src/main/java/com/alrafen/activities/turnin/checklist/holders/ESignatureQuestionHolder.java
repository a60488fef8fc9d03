/*
 * Lets the user capture a signature in a separate activity, shows it as a thumbnail, and keeps it
 * base64-encoded as the question's answer. The signature is stored as a PNG file named by the
 * question id, and the constructor deletes any file already there. It then wires the add control
 * (a layout or a button, chosen by isAlly), the remove button and the thumbnail. Tapping add or
 * the thumbnail registers a one-shot broadcast receiver and starts SignatureActivity. When the
 * done broadcast arrives, the bitmap is read back from the file, encoded on a single background
 * thread, and the views are toggled on the main thread; clearSignature reverses all of this and
 * deletes the file.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.activities.signature.SignatureActivity;
import com.alrafen.activities.signature.SignatureUtils;
import com.alrafen.model.checklist.questions.ESignatureQuestion;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;
import com.alrafen.utils.LookAndFeel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ESignatureQuestionHolder extends BaseQuestionHolder {

  private Button addButton;
  private Button removeButton;
  private ImageView thumbnailImageView;
  private TextView titleTextView;
  private RelativeLayout borderReceiverView;
  private RelativeLayout addButtonLayout;
  /**
   * Written by the executor thread and read by getAnswers on another thread, hence volatile; null
   * means there is no answer.
   */
  private volatile String base64Signature;
  /**
   * A single worker thread, so encodings from successive signatures run in submission order.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(1);
  private String signaturePath;

  /**
   * Set on the main thread when a bitmap is shown; it can already be true while base64Signature is
   * still being filled in.
   */
  private boolean signatureProvided;

  public ESignatureQuestionHolder(ESignatureQuestion question, View view, float densityScale) {
    super(question, view);

    // The path depends only on the question id, so holders for the same id share one file.
    signaturePath =
        SignatureUtils.getSignatureFilePath(
            view.getContext(), Long.toString(question.getQuestionId()) + ".png");
    SignatureUtils.deleteSignature(signaturePath);

    titleTextView = (TextView) view.findViewById(R.id.titleTextView);
    if (TurnInContext.getInstance().getConfigurationManager().isAlly()) {
      titleTextView.setText(question.getQuestionText());
    } else {
      titleTextView.setText(question.getQuestionText());
    }

    // Only one of addButtonLayout and addButton is assigned; the other stays null, which is why
    // later code checks both for null.
    if (TurnInContext.getInstance().getConfigurationManager().isAlly()) {
      addButtonLayout =
          (RelativeLayout) view.findViewById(R.id.addSignatureButtonLayout);
      addButtonLayout.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              launchSignatureActivity(
                  view.getContext(), signaturePath, titleTextView.getText().toString());
            }
          });
    } else {
      addButton = (Button) view.findViewById(R.id.addSignatureButton);
      addButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              launchSignatureActivity(
                  view.getContext(), signaturePath, titleTextView.getText().toString());
            }
          });
    }

    removeButton = (Button) view.findViewById(R.id.removeSignatureButton);
    removeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            clearSignature();
          }
        });

    thumbnailImageView = (ImageView) view.findViewById(R.id.signatureThumbnailTextView);
    thumbnailImageView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            launchSignatureActivity(
                view.getContext(), signaturePath, titleTextView.getText().toString());
          }
        });

    borderReceiverView = (RelativeLayout) view.findViewById(R.id.borderReceiverView);
    LookAndFeel.setStyle(this, densityScale);
  }

  public RelativeLayout getBorderReceiverView() {
    return borderReceiverView;
  }

  public TextView getTitleTextView() {
    return titleTextView;
  }

  public Button getRemoveButton() {
    return removeButton;
  }

  public Button getAddButton() {
    return addButton;
  }

  public RelativeLayout getAddButtonLayout() {
    return addButtonLayout;
  }

  public ImageView getThumbnailImageView() {
    return thumbnailImageView;
  }

  /**
   * Shows the add control, hides the remove button and thumbnail, drops the bitmap and the encoded
   * answer, and deletes the file, returning to the state right after construction.
   */
  private void clearSignature() {
    if (addButtonLayout != null) {
      addButtonLayout.setVisibility(View.VISIBLE);
    }

    if (addButton != null) {
      addButton.setVisibility(View.VISIBLE);
    }

    if (removeButton != null) {
      removeButton.setVisibility(View.GONE);
    }

    if (thumbnailImageView != null) {
      thumbnailImageView.setVisibility(View.GONE);
    }

    signatureProvided = false;

    base64Signature = null;

    if (thumbnailImageView != null) {
      thumbnailImageView.setImageBitmap(null);
    }

    SignatureUtils.deleteSignature(signaturePath);
  }

  /**
   * The receiver is registered before the activity starts, so a done broadcast sent from it cannot
   * arrive before something is listening.
   */
  private void launchSignatureActivity(Context context, final String signaturePath, String title) {
    BroadcastReceiver broadcastReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(final Context context, Intent intent) {
            // A broadcast flagged signatureCancel leaves the current signature and views
            // untouched; getExtras() must be non-null here.
            if (!intent.getExtras().getBoolean("signatureCancel", false)) {
              // The bitmap is read once and shared by both tasks below, so the encoded answer and
              // the thumbnail come from the same image.
              final Bitmap signature = SignatureUtils.getSignature(signaturePath);
              executor.submit(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (signature != null) {
                        base64Signature = SignatureUtils.encodeTobase64(signature);
                      } else {
                        base64Signature = null;
                      }
                    }
                  });

              // View changes are posted to the main looper so they run on the UI thread,
              // separately from the encoding task.
              new Handler(context.getMainLooper())
                  .post(
                      new Runnable() {
                        @Override
                        public void run() {
                          if (signature != null) {
                            if (addButtonLayout != null) {
                              addButtonLayout.setVisibility(View.GONE);
                            }

                            if (addButton != null) {
                              addButton.setVisibility(View.GONE);
                            }

                            removeButton.setVisibility(View.VISIBLE);

                            thumbnailImageView.setVisibility(View.VISIBLE);

                            thumbnailImageView.setImageBitmap(signature);

                            signatureProvided = true;
                          } else {
                            // A missing file resets the views to the empty state, like
                            // clearSignature but without deleting the file or clearing
                            // base64Signature here.
                            if (addButtonLayout != null) {
                              addButtonLayout.setVisibility(View.VISIBLE);
                            }

                            if (addButton != null) {
                              addButton.setVisibility(View.VISIBLE);
                            }
                            removeButton.setVisibility(View.GONE);

                            thumbnailImageView.setVisibility(View.GONE);

                            thumbnailImageView.setImageBitmap(null);

                            signatureProvided = false;
                          }
                        }
                      });
            }

            // Unregisters after the first broadcast, cancel or not, so each launch handles exactly
            // one reply.
            context.unregisterReceiver(this);
          }
        };

    IntentFilter doneSignatureIntentFilter = new IntentFilter("com.alrafen.done.signature");
    context.registerReceiver(broadcastReceiver, doneSignatureIntentFilter);

    Intent mIntent = new Intent(context, SignatureActivity.class);
    mIntent.putExtra("signaturePath", signaturePath);
    mIntent.putExtra("signatureTitle", title);
    context.startActivity(mIntent);
  }

  @Override
  public List<QuestionAnswer> getAnswers() {
    // Returns null until the encoding task has finished, even if the thumbnail is already showing.
    if (base64Signature == null) {
      return null;
    }

    return Arrays.asList(new QuestionAnswer(getQuestion().getQuestionId(), base64Signature));
  }

  @Override
  public void clearAnswers() {
    clearSignature();
  }

  public boolean isSignatureProvided() {
    return signatureProvided;
  }
}

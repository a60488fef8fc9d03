/*
 * Shows the terms of use in a WebView and, in accept mode, lets the user accept or decline them.
 * onStart asks the user service for the terms URL, and the WebView client toggles the progress bar
 * and page visibility while that URL loads. In accept mode, the accept and decline buttons are
 * enabled only after the page finishes loading. Accepting goes through the purchase service and
 * moves on to the next intent. Declining, backing out in accept mode, or dismissing the
 * load-failure dialog in accept mode logs the user out. In display mode, a load failure simply
 * closes the screen.
 */
package com.alrafen.activities.termsofuse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.adobe.marketing.mobile.MobileCore;
import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.events.EventCategory;
import com.alrafen.events.EventNames;
import com.alrafen.model.user.TermsOfUse;
import com.alrafen.services.ServiceListener;
import com.alrafen.services.purchase.PurchaseService;
import com.alrafen.services.user.UserService;
import com.alrafen.services.user.listeners.UserServiceListener;

import java.util.HashMap;

/**
 * The terms of use activity.
 *
 */
public class TermsOfUseActivity extends BaseActivity {

    private UserService userService;
    private PurchaseService purchaseService;
    private WebView touWebView;
    private LinearLayout buttonLayout;
    private Button acceptButton;
    private Button declineButton;
    private ProgressBar progressBar;
    /**
     * Stays null when the pass-through object is not a Mode. Because every check is written as
     * Mode.ACCEPT.equals(mode), a null mode behaves as display mode.
     */
    private Mode mode;
    /**
     * Set once a page finishes loading, so a later onStart does not hide the buttons or fetch and
     * reload the terms again.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configs will be nuked in the event of a user's forced sign out, its only important to be aware if we're about to trainwreck
        if (getConfigurationManager() == null) {
            // Returns before setContentView, so no views or services are bound. onStart repeats
            // this null check and shows an error instead of touching those fields.
            return;
        }

        setContentView(R.layout.terms_of_use_activity_layout);

        Object obj = getTurnInContext().getPassThroughObject();
        // The pass-through object is used only when it is a Mode; any other object leaves mode
        // null.
        if (obj != null && obj instanceof Mode) {
            mode = (Mode) getTurnInContext().getPassThroughObject();
        }

        userService = getServiceFactory().createUserService();
        purchaseService = getServiceFactory().createPurchaseService();

        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);

        progressBar = (ProgressBar) findViewById(R.id.touProgressBar);

        touWebView = (WebView) findViewById(R.id.touWebView);
        touWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // The page stays hidden behind the progress bar until onPageFinished or the
                // failure dialog changes visibility.
                touWebView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                getEventLoggingManager().logEvent(EventNames.TOU_VIEW.getName());
                progressBar.setVisibility(View.INVISIBLE);
                touWebView.setVisibility(View.VISIBLE);
                // The buttons are shown and enabled only in accept mode. In display mode they keep
                // the GONE state set in onStart and the disabled state set in onCreate.
                if (Mode.ACCEPT.equals(mode)) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    acceptButton.setEnabled(true);
                    declineButton.setEnabled(true);
                }
                loaded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                getEventLoggingManager().logEvent(EventNames.TOU_LOAD_FAILURE.getName());
                // A page load error ends in the same dialog as a failed URL fetch.
                failedToLoadTermsOfUse();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (getConfigurationManager().isInternalEnvironment()) {
                    handler.proceed();
                }
            }
        });

        acceptButton = (Button) findViewById(R.id.acceptButton);
        // Starts disabled so that the terms cannot be accepted before the page has finished
        // loading.
        acceptButton.setEnabled(false);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the progress dialog cancels the pending accept request.
                displayProgressDialog(getString(R.string.acceptingTermsOfUse), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        purchaseService.cancelCurrentRequest();
                    }
                });

                purchaseService.acceptTermsOfUse(new ServiceListener() {

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        // When there is no next intent, the dialog is dismissed but this activity
                        // stays open.
                        Intent intent = getNextIntent();
                        if (intent != null) {
                            startActivity(intent);
                            // close this activity
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(com.alrafen.model.error.Error error) {
                        handleServiceFailure(error);
                    }

                });
            }
        });

        declineButton = (Button) findViewById(R.id.declineButton);
        declineButton.setEnabled(false);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineTOU();
            }
        });

        if (getConfigurationManager().isGMF()) {
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("screenName", "Terms & Conditions");
            MobileCore.trackState("gmfdsapp.pageView", contextData);
        }

    }

    /**
     * Logs the decline event, also sending it to Google Analytics when isAlly holds, then logs
     * out. This is used by both the decline button and the back button in accept mode.
     */
    private void declineTOU() {
        getEventLoggingManager().logEvent(EventNames.TOU_DECLINED.getName());
        if (getConfigurationManager().isAlly()) {
            getGoogleAnalyticsWrapper().logEvent(EventCategory.TOU, EventNames.TOU_DECLINED);
        }
        logout();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Configs will be nuked in the event of a user's forced signout, its only important to be aware if we're about to trainwreck
        if (getConfigurationManager() == null) {
            displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));
            return;
        }

        // The terms are fetched only until a page has loaded. The buttons stay hidden while the
        // fetch is running.
        if (!loaded) {
            buttonLayout.setVisibility(View.GONE);
            userService.getTermsOfUse(new UserServiceListener<TermsOfUse>() {

                @Override
                public void onSuccess(final TermsOfUse termsOfUse) {
                    // WebView must be used on the UI thread, and the service callback may arrive
                    // on another thread, so the load is posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            touWebView.loadUrl(termsOfUse.getUrl());
                        }
                    });
                }

                @Override
                public void onFailure(com.alrafen.model.error.Error error) {
                    failedToLoadTermsOfUse();
                }

            });
        }

    }

    private void failedToLoadTermsOfUse() {
        // Posted to the UI thread because this is called both from the service's failure callback
        // and from the WebView client.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                touWebView.setVisibility(View.INVISIBLE);

                new AlertDialog.Builder(TermsOfUseActivity.this)
                                .setTitle(getString(R.string.error))
                                .setMessage(getString(R.string.touDownloadFailure))
                                .setCancelable(true)
                                .setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Without the terms loaded, accept mode cannot go on, so
                                        // the user is logged out; display mode just closes the
                                        // screen.
                                        if (Mode.ACCEPT.equals(mode)) {
                                            logout();
                                        } else {
                                            finish();
                                        }
                                    }
                                }).create().show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In accept mode, pressing back counts as declining the terms and logs the user out,
        // rather than returning to the previous screen.
        if (Mode.ACCEPT.equals(mode)) {
            declineTOU();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Enumeration defining this activities mode, display / acceptance (when a user has not yet agreed).
     */
    public enum Mode {
        /**
         * DISPLAY only shows the terms, while ACCEPT requires the user to accept or decline them
         * before continuing.
         */
        DISPLAY, ACCEPT;
    }

}

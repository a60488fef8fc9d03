package com.alrafen.activities.turnin;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.activities.home.HomePageActivity;
import com.alrafen.activities.turnin.checklist.CheckListActivity;
import com.alrafen.services.turnin.TurnInService;

/**
 * Base activity for Turn-In activities.
 *
 */
public abstract class BaseTurnInActivity extends BaseActivity {

    private TurnInService turnInService;

    /**
     * Gets the turn in service.
     *
     * @return The turn in service.
     */
    public TurnInService getTurnInService() {
        return turnInService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so getTurnInService() returns null until this onCreate has run.
        turnInService = getServiceFactory().createTurnInService();
    }

    /**
     * Non-Ally configs use the base bar. For Ally, back finishes the activity and the logout icon
     * logs out at once. A layout with a navigation bar must contain backIconLayout and logoutIcon,
     * since they are used without a null check.
     */
    @Override
    protected void setupFakeActionBar() {
        // Configs will be nuked in the event of a user's forced signout, its only important to be aware if we're about to trainwreck
        if (getConfigurationManager() == null) {
            return;
        }

        if (!getConfigurationManager().isAlly()) {
            super.setupFakeActionBar();
        } else {
            final RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.navigationbar);

            // its possible the layout of the view will not include a nav bar
            if (navigationBar == null) {
                return;
            }

            RelativeLayout backIconLayout = (RelativeLayout) navigationBar.findViewById(R.id.backIconLayout);
            ImageView logOutIcon = (ImageView) navigationBar.findViewById(R.id.logoutIcon);
            Button logOutButton = (Button) navigationBar.findViewById(R.id.logoutButton);

            backIconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            logOutIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });

            // If the layout has a logout button, show it instead of the logout icon and confirm before logging out
            if (getConfigurationManager().isAlly() && logOutButton != null) {

                if (logOutIcon != null) {
                    logOutIcon.setVisibility(View.GONE);
                }

                logOutButton.setVisibility(View.VISIBLE);
                logOutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slideConfirmationDialogueUp();
                    }
                });

            }

        }
    }


    /**
     * The home page, and the checklist after a vehicle was grounded, log out directly with no
     * confirmation. Classes are matched exactly, so subclasses of these still get the dialog.
     */
    private void slideConfirmationDialogueUp() {

        boolean slidingDialogueEnabled = true;

        // logic that disables the sliding dialogue in specific cases goes here

        //=========================================================================================//
        // Put the conditions under which the sliding dialogue should NOT appear in here           //
        // (i.e. the user isn't signed in, as the dialogue is intended to be a      confirmation) //
        // and you should not confirm on a confirmation!                                           //
        //=========================================================================================//

        if (getClass() == HomePageActivity.class) {
            slidingDialogueEnabled = false;
        }

        if (getClass() == CheckListActivity.class) {
            // The cast cannot fail, because getClass() was just compared to exactly
            // CheckListActivity.
            boolean groundedVehicle = ((CheckListActivity) this).wasVehicleGrounded();
            // A grounded vehicle disables the dialog. Otherwise the earlier value is kept.
            slidingDialogueEnabled = !groundedVehicle ? slidingDialogueEnabled : false;
        }

        if (slidingDialogueEnabled == false) {
            logout();
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // The dialog is full width, pinned to the bottom, lightly dimmed and uses the layout's own
        // background. Together with the animation style, this makes it slide up from the bottom.
        window.setContentView(R.layout.sliding_confirmation_dialog_special_layout);
        window.setBackgroundDrawable(null);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.2f);

        window.getAttributes().windowAnimations = R.style.specialDialogAnimation;

        TextView titleText = (TextView) window.findViewById(R.id.titleText);
        TextView descriptionText = (TextView) window.findViewById(R.id.descriptionText);

        Button cancelButton = (Button) window.findViewById(R.id.continueButton);
        Button logoutButton = (Button) window.findViewById(R.id.cancelButton);

        titleText.setText(getString(R.string.logoutDialogTitle));
        descriptionText.setText(getString(R.string.logoutDialogExplanation));

        cancelButton.setText(getString(R.string.logoutDialogButtonCancel));
        logoutButton.setText(getString(R.string.logoutDialogButtonLogout));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before logout so it is not left attached to a closing
                // activity.
                dialog.dismiss();
                logout();
            }
        });

        dialog.show();

    }

    @Override
    public boolean showLogoutMenuOption() {
        return true;
    }

}

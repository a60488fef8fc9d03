/*
 * Contact screen that picks one of four layouts from the configuration manager's flags, then wires
 * buttons to open a dialer or an email app. Every handler funnels into makePhoneCall(String) or
 * sendEmail(String), which log an analytics event and start an external activity. The no-argument
 * versions use the configuration's primary phone and email. Second and third contact buttons are
 * wired only under isGMF(), and a company phone button only under the checks that select the
 * contact_us_hk layout. onStart shows any String left as the pass-through object as an error and
 * then clears it.
 */
package com.alrafen.activities.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.events.EventNames;

import java.util.HashMap;

/**
 * Contact Us screen.
 */
public class ContactUsActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every later step reads the configuration manager, so without one the screen shows an
		// error and stops before a layout is set.
		if (getConfigurationManager() == null) {
			displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));
			return;
		}

		// The checks run in order and the first matching flag picks the layout.
		if (getConfigurationManager().isAlly()) {
			setContentView(R.layout.contact_us_activity_special_layout);
        } else if (getConfigurationManager().isHyundai() || getConfigurationManager().isKia()) {
            setContentView(R.layout.contact_us_hk_activity_layout);
        } else if (getConfigurationManager().isGMF()) {
			setContentView(R.layout.contact_us_gmf_activity_layout);
		} else {
			setContentView(R.layout.contact_us_activity_layout);
		}

        // These configurations reveal infoTextView1 and hide titleTextView in their layout.
        if (getConfigurationManager().isHyundai() || getConfigurationManager().isKia()) {
            ((TextView) findViewById(R.id.infoTextView1)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.titleTextView)).setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.phoneButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				makePhoneCall();
			}
		});

		((Button) findViewById(R.id.emailButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				sendEmail();
			}
		});

		// The address is read from the configuration at click time, not when the listener is set
		// up.
		if (getConfigurationManager().isGMF()) {
			((Button) findViewById(R.id.emailButton2)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String email2 = getConfigurationManager().getEmail2();
					sendEmail(email2);
				}
			});

			((Button) findViewById(R.id.emailButton3)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String email3 = getConfigurationManager().getEmail3();
					sendEmail(email3);
				}
			});
		}

        if (getConfigurationManager().isHyundai() || getConfigurationManager().isKia()) {
            ((LinearLayout) findViewById(R.id.companyView)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.companyPhoneButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The company number comes from string resources rather than from the
                    // configuration manager.
                    String phoneNumber = getString(R.string.contactUsPhone);
                    makePhoneCall(phoneNumber);
                }
            });
        }

		if (getConfigurationManager().isGMF()) {
			((Button) findViewById(R.id.phoneButton2)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String phone2 = getConfigurationManager().getPhone2();
					makePhoneCall(phone2);
				}
			});

			((Button) findViewById(R.id.phoneButton3)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String phone3 = getConfigurationManager().getPhone3();
					makePhoneCall(phone3);
				}
			});
		}
		// Logged only after every button has been wired.
		getEventLoggingManager().logEvent(EventNames.CONTACT_US_SCREEN.getName());

		if (getConfigurationManager().isGMF()) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("screenName", "Contact Us");

			MobileCore.trackState("gmfdsapp.pageView", data);
		}
	}

	/**
	 * Opens a phone dialer.
	 */
	private void makePhoneCall() {
		String phoneNumber = getConfigurationManager().getPhone();
		makePhoneCall(phoneNumber);
	}

	/**
	 * ACTION_VIEW with a tel: URI opens the dialer with the number filled in; the user still
	 * places the call. The event is logged before the dialer starts.
	 */
	private void makePhoneCall(String phoneNumber) {
		getEventLoggingManager().logEvent(EventNames.CALL_CUSTOMER_SERVICE.getName());
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}

	/**
	 * Opens the email client.
	 */
	private void sendEmail() {
		String email = getConfigurationManager().getEmail();
		sendEmail(email);
	}

	/**
	 * Addressed with a mailto: URI and the message/rfc822 type. A null or empty address leaves the
	 * recipient unset for the user to fill in, and createChooser asks the user to pick an app each
	 * time.
	 */
	private void sendEmail(String emailStr) {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		if (!TextUtils.isEmpty(emailStr)) {
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailStr});
		}
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contactUs));
		emailIntent.setType("message/rfc822");
		getEventLoggingManager().logEvent(EventNames.EMAIL_CUSTOMER_SERVICE.getName());
		startActivity(Intent.createChooser(emailIntent, "Email"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Object object = getTurnInContext().getPassThroughObject();
		if ((object != null) && (object instanceof String)) {
			displayError(getString(R.string.error), (String) object);
			getTurnInContext().setPassThroughObject(null);
		}
	}

}

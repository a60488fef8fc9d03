/*
 * Lets the user buy a vehicle. onCreate reads the vehicle, purchase details, purchase context and
 * an early-termination flag from the turn-in context's pass-through map, then fills the info rows.
 * It builds the purchase type radio group only when either brand flag is set, and always builds
 * the payment method group. The purchase button checks that the required groups have a selection,
 * then calls purchaseVehicle, which sends the auction id, price, selected tags, transport tac and
 * an optional replacement VIN to PurchaseService. When the MBP option has no price, the MBP button
 * requests one, stores it in mbpPrice and relabels that option through mainHandler. A successful
 * purchase replaces the form with a confirmation panel.
 */
package com.alrafen.activities.purchase;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.model.purchase.details.PaymentMethod;
import com.alrafen.model.purchase.details.PurchaseContext;
import com.alrafen.model.purchase.details.PurchaseDetails;
import com.alrafen.model.purchase.response.PurchaseResponse;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.services.purchase.PurchaseService;
import com.alrafen.services.purchase.listeners.PurchaseServiceListener;
import com.alrafen.utils.Utils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * PurchaseActivity
 * 
 * Purchase page.
 * 
 */
public class PurchaseActivity extends BaseActivity
{
	/**
	 * Keys of the pass-through map read in onCreate; the vehicle and purchase details under them
	 * are dereferenced without null checks, so the caller must supply both.
	 */
	public static final String VEHICLE = "vehicle";
	public static final String PURCHASE_DETAILS = "purchaseDetails";
	public static final String PURCHASE_CONTEXT = "purchaseContext";
	public static final String EARLY_TERM_OF_CANY = "earlyTermOfCaNy";
	
	private PurchaseService purchaseService;

	private LinearLayout purchaseTypeLayout;
	/**
	 * True only when the configuration manager reports either brand flag; it decides whether a
	 * purchase type must be chosen before purchasing.
	 */
	private boolean hasPurchaseType;
	private LinearLayout paymentMethodLayout;
	private Button purchaseButton;
	private Button mbpButton;
	private RadioButton mbpRadioButton;
	/**
	 * Price returned by requestMBP, null until a request returns one; it replaces the buy price
	 * when the option tagged "2" is chosen and decides the purchase button label.
	 */
	private Integer mbpPrice;
	/**
	 * Created in onCreate so reloadPurchaseType can be posted to it from the MBP service callback.
	 */
	private Handler mainHandler;
	private LinearLayout replacementVinLayout;

	private Vehicle vehicle;
	private PurchaseDetails purchaseDetails;
	private PurchaseContext purchaseContext;
	/**
	 * When true, the MBP confirmation shows the early-termination message instead of the standard
	 * one.
	 */
	private Boolean earlyTermOfCaNy;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.purchase_activity_layout);

		// get the services we'll need to perform various actions
		purchaseService = getServiceFactory().createPurchaseService();

		// read the purchase data from the passed in object
		Map<String, Object> passThroughObject = (Map<String, Object>) getTurnInContext().getPassThroughObject();
		purchaseDetails = (PurchaseDetails) passThroughObject.get(PURCHASE_DETAILS);
		vehicle = (Vehicle) passThroughObject.get(VEHICLE);
		// purchaseContext is read only when purchase details are present; setupPurchaseTypeLayout
		// dereferences it when building its labels.
		if(passThroughObject.get(PURCHASE_DETAILS) != null)
        {
			purchaseContext = (PurchaseContext) passThroughObject.get(PURCHASE_CONTEXT);
        }
		
		
		earlyTermOfCaNy = (Boolean) passThroughObject.get(EARLY_TERM_OF_CANY);
		
		
		setKeyValue(R.id.vehicleDescriptionInfoLayout, getString(R.string.vehicleDescription), vehicle.getDescription());
		setKeyValue(R.id.vinInfoLayout, getString(R.string.vin), purchaseDetails.getVin());
		setKeyValue(R.id.purchasePriceInfoLayout, getString(R.string.purchasePrice), purchaseDetails.formattedBuyPrice());

		// These configurations hide the buy price row; their prices appear in the purchase type
		// choices instead.
		if (getConfigurationManager().isHyundai() || getConfigurationManager().isKia())
		{
			((LinearLayout) findViewById(R.id.purchasePriceInfoLayout)).setVisibility(View.GONE);
		}
		
		hasPurchaseType = getConfigurationManager().isHyundai() || getConfigurationManager().isKia();
		if (hasPurchaseType)
		{
			setupPurchaseTypeLayout();
		}
		else
		{
			// Without purchase types the group stays empty and hidden, yet is still assigned
			// because purchaseVehicle reads its selection, which is then always null.
			purchaseTypeLayout = (LinearLayout) findViewById(R.id.purchaseTypeSelectionLayout);
			purchaseTypeLayout.setVisibility(View.GONE);
		}

		setupPaymentTypeLayout();

		Button purchaseButton = (Button) findViewById(R.id.purchaseButton);
		purchaseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// selected item from the purchase type selection.
				if( hasPurchaseType )
				{
					// The purchase type is required only when its group was built, but a payment
					// method is always required, so with no payment methods listed no purchase can
					// be sent.
					String purchaseType = getSelectedRadioTag(purchaseTypeLayout);
					if( purchaseType == null )
					{
						displayError(getString(R.string.error), getString(R.string.pleaseSelectPurchaseType));
						return;
					}
				}

				// selected item from the payment method selection.
				String paymentMethod = getSelectedRadioTag(paymentMethodLayout);
				if( paymentMethod == null )
				{
					displayError(getString(R.string.error), getString(R.string.pleaseSelectPaymentMethod));
					return;
				}
				
				// valid selections.
				purchaseVehicle();
			}
		});
		
		// The MBP button starts hidden; only the MBP radio listener shows it, and only while no
		// price is known.
		mbpButton = (Button) findViewById(R.id.mbpButton);
		mbpButton.setVisibility(View.GONE);
		
		mainHandler = new Handler();
		// add the handler to send a request for a MBP price.
		mbpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				String message = getString(R.string.mbpConfirmation);
				if(earlyTermOfCaNy)
                {
					message=getString(R.string.earlyTermOfCanyAlertMessage);
                }
				// ask for confirmation before requesting the MBP price
				displayConfirmation(getString(R.string.confirmMBP), message, getString(R.string.cancel), getString(R.string.Ok), new DialogInterface.OnClickListener()
				{
					// on cancel, just dismiss and cancel
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				}, new DialogInterface.OnClickListener()
				{
					// on OK, dismiss and show a dialog requesting MBP price
					public void onClick(DialogInterface dialog, int id)
					{
						// The confirmation is closed before the progress dialog appears, so only
						// the progress dialog stays on screen during the request.
						dialog.cancel();
						displayProgressDialog(getString(R.string.requestingMbp), null);
						
						// With no vehicle a null id is passed to requestMBP.
						String vehicleId = null;
						if (vehicle != null)
						{
							vehicleId = Integer.toString(vehicle.getVid());
						}
						// send the request for a market based price.
						purchaseService.requestMBP(vehicleId, new PurchaseServiceListener<Integer>()
						{
							@Override
							public void onSuccess(Integer marketBasedPrice)
							{
								dismissProgressDialog();
								// the request can succeed without returning a price;
								// a generic success message is shown in that case
								if (marketBasedPrice == null)
								{
									// On OK the user returns to the find vehicle page; the
									// purchase form is not updated.
									displayConfirmation(getString(R.string.mbpSuccessTitle), getString(R.string.mbpSuccessMessage), getString(R.string.Ok), new DialogInterface.OnClickListener()
									{
										// on OK, return to the find vehicle page
										public void onClick(DialogInterface dialog, int id)
										{
											goBackToFindVehicleActivity();
										}
									});
								}
								else
								{
									// show the radio text with MBP price
									mbpPrice = marketBasedPrice;
									// View updates are posted to mainHandler rather than made in
									// the callback; mbpPrice is assigned first so
									// reloadPurchaseType formats the new value.
									mainHandler.post(new Runnable()
									{
										public void run()
										{
											reloadPurchaseType();
										}
									});
								}
							}

							@Override
							public void onFailure(com.alrafen.model.error.Error error)
							{
								// Failures go to the shared handler; the progress dialog is not
								// dismissed here.
								handleServiceFailure(error);
							}
						});
					}
				});
			}
		}); 
		
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PurchaseActivity.this.finish();
			}
		});

		//Adobe analytics track state
		if (getConfigurationManager().isGMF())
		{
			HashMap<String, String> data = new HashMap<>();
			data.put("screenName", "Purchase");
			MobileCore.trackState("gmfdsapp.pageView", data);
		}
	}

	/**
	 * Puts the fetched price into the MBP option label and swaps the MBP button for a purchase
	 * button reading confirmPurchase. It uses the mbpRadioButton, mbpButton and purchaseButton
	 * fields, which only setupPurchaseTypeLayout assigns.
	 */
	public void reloadPurchaseType()
	{
		String mbpText = getString(R.string.mbpPurchaseType, formattedMarketBasedPrice(mbpPrice));
		mbpRadioButton.setText(mbpText);
		mbpButton.setVisibility(View.GONE);
		purchaseButton.setVisibility(View.VISIBLE);
		purchaseButton.setText(R.string.confirmPurchase);
	}
	
	/**
	 * Formats with the default locale's currency format and returns null for null; for example
	 * 12500 becomes "$12,500.00" in a US locale.
	 */
	public String formattedMarketBasedPrice(Integer marketBasedPrice)
	{
		String result = null;
		if( marketBasedPrice != null )
		{
	        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
	        result = currencyFormat.format(marketBasedPrice);
		}
		return result;
	}
	
	public void purchaseVehicle()
	{
		// show a progress dialog while purchasing.
		displayProgressDialog(getString(R.string.purchasingVehicle), null);

		// transport tac id (use the one that has been set for the buyer)
		int transportTac = 0;
		// The transport tac id stays 0 when the purchase details carry no transport tac.
		if( purchaseDetails.getTransportTac() != null )
			transportTac = purchaseDetails.getTransportTac().getTacId();

		double buyPrice = purchaseDetails.getBuyPrice();
		
		/* allow caller to submit purchase by type */
		String purchaseType = getSelectedRadioTag(purchaseTypeLayout);
		// Tag "2" marks the MBP option, and the fetched price replaces the listed one only when it
		// exists; for example a buy price of 15000.0 with mbpPrice 14200 sends 14200.0, while "2"
		// with no fetched price sends 15000.0.
		if( purchaseType != null && purchaseType.equals("2") && mbpPrice != null )
		{
			buyPrice = mbpPrice.intValue();
		}

		/* allow caller to submit purchase by payment method */
		String paymentType = getSelectedRadioTag(paymentMethodLayout);

		/* include additional parameters */
		Map<String, String> additionalParameters = getAdditionalPurchaseParams();

		/* purchase by auction id and buy price */
		purchaseService.purchaseVehicle(purchaseDetails.getAuctionId(), buyPrice, purchaseType, paymentType, transportTac, additionalParameters, new PurchaseServiceListener<PurchaseResponse>()
		{
			@Override
			public void onSuccess(PurchaseResponse purchaseResponse)
			{
				// The response body is not read; success only closes the progress dialog and shows
				// the confirmation panel.
				dismissProgressDialog();

				showPurchaseConfirmation();
			}

			@Override
			public void onFailure(com.alrafen.model.error.Error error)
			{
				handleServiceFailure(error);
			}
		});
	}

	private Map<String, String> getAdditionalPurchaseParams()
	{
		// Returns null rather than an empty map when neither brand flag is set or no VIN text
		// exists; otherwise the map holds only "rVin".
		Map<String, String> additionalParameters = null;
		if (getConfigurationManager().isKia() || getConfigurationManager().isHyundai())
		{
			// hyundai/kia: get the replacement vin from the user
			String replacementVin = null;
			// The VIN is read whether or not its field is visible, and an empty field still yields
			// an empty string, which is sent.
			replacementVinLayout = (LinearLayout) findViewById(R.id.replacementVinLayout);
			if (replacementVinLayout != null)
			{
				// grab the vin number from the layout
				EditText vinEditText = (EditText) replacementVinLayout.findViewById(R.id.valueEditText);
				if (vinEditText != null && vinEditText.getText() != null)
				{
					replacementVin = vinEditText.getText().toString();
				}
			}
			if (replacementVin != null)
			{
				additionalParameters = new HashMap<String, String>();
				additionalParameters.put("rVin", replacementVin);
			}
		}
		return additionalParameters;
	}
	
	private void setKeyValue(int layoutRid, String key, String value)
	{
		// The layout must contain keyTextView and valueTextView children; the key goes to the
		// first and the value to the second.
		LinearLayout layout = (LinearLayout) findViewById(layoutRid);
		TextView text = (TextView) layout.findViewById(R.id.keyTextView);
		text.setText(key);
		
		text = (TextView) layout.findViewById(R.id.valueTextView);
		text.setText(value);
	}

	private void setupReplacementVinTextView()
	{
		// get the layout
		replacementVinLayout = (LinearLayout) findViewById(R.id.replacementVinLayout);
		// set the label
		TextView text = (TextView) replacementVinLayout.findViewById(R.id.labelTextView);
		text.setText(getString(R.string.replacementVin));
		// prefill the stored replacement vin, if any
		String vin = (String)getConfigurationManager().getObject("lesseePurchaseNewVin");
		// Only a non-empty stored value under "lesseePurchaseNewVin" is copied into the field;
		// otherwise the field keeps its layout default.
		if (!TextUtils.isEmpty(vin))
		{
			EditText vinEditText = (EditText) replacementVinLayout.findViewById(R.id.valueEditText);
			vinEditText.setText(vin);
		}
	}

	private void setupPurchaseTypeLayout()
	{
		setupReplacementVinTextView();
		
		purchaseTypeLayout = (LinearLayout) findViewById(R.id.purchaseTypeSelectionLayout);
		
		purchaseButton = (Button) findViewById(R.id.purchaseButton);
		
		mbpButton = (Button) findViewById(R.id.mbpButton);
		
		// A missing market-based price becomes an empty string, so the MBP label is built without
		// a price.
		String payOffPrice = purchaseContext.formattedPayOffPrice();
		String dealerPrice = purchaseContext.formattedDealerPurchasePrice();
		String mbpPrice = purchaseContext.formattedMarketBasedPrice();
		if( mbpPrice == null )
			mbpPrice = "";
		
		TextView title = (TextView) purchaseTypeLayout.findViewById(R.id.titleTextView);
		title.setText(getString(R.string.selectPurchaseType));
		
		RadioGroup group = (RadioGroup) purchaseTypeLayout.findViewById(R.id.choicesRadioGroup);

		// These tags are what getSelectedRadioTag returns and what purchaseVehicle sends as the
		// purchase type; "2" also enables the mbpPrice override.
		RadioButton payOff = buildRadioButton("11", getString(R.string.payoffPurchaseType, payOffPrice));
		RadioButton dealerPurchase = buildRadioButton("12", getString(R.string.dealerPurchaseType, dealerPrice));
		mbpRadioButton = buildRadioButton("2", getString(R.string.mbpPurchaseType, mbpPrice));

		group.addView(payOff);
		if( !(getConfigurationManager().isHyundai() || getConfigurationManager().isKia()) )
		{
			group.addView(dealerPurchase);
		}
		group.addView(mbpRadioButton);
		
		// Checking payoff shows the replacement VIN field and unchecking hides it; until the first
		// change its visibility comes from the layout.
		payOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					replacementVinLayout.setVisibility(View.VISIBLE);
				else
					replacementVinLayout.setVisibility(View.GONE);
				
			}
		});
		mbpRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checked with no price from the context and none fetched shows the MBP button and
				// hides purchase. Checked with a fetched price shows purchase labeled
				// confirmPurchase. Anything else shows purchase labeled purchase, including
				// unchecking when another option is picked.
				String mbpPrice = purchaseContext.formattedMarketBasedPrice();
				if( isChecked && mbpPrice == null && PurchaseActivity.this.mbpPrice == null )
				{
					mbpButton.setVisibility(View.VISIBLE);
					purchaseButton.setVisibility(View.GONE);
				}
				else
				{
					mbpButton.setVisibility(View.GONE);
					purchaseButton.setVisibility(View.VISIBLE);
					if( isChecked && PurchaseActivity.this.mbpPrice != null )
					{
						purchaseButton.setText(R.string.confirmPurchase);
					}
					else
					{
						purchaseButton.setText(R.string.purchase);
					}
				}
			}
		});
	}

	/**
	 * Returns the tag of the first checked RadioButton in the layout's choicesRadioGroup, skipping
	 * other children; null when nothing is checked or the group is empty.
	 */
	private String getSelectedRadioTag(LinearLayout layout)
	{
		String tag = null;
		RadioGroup group = (RadioGroup) layout.findViewById(R.id.choicesRadioGroup);
		for( int i=0; i < group.getChildCount(); i++ )
		{
			View view = group.getChildAt(i);
			if( view instanceof RadioButton )
			{
				RadioButton button = (RadioButton) view;
				if( button.isChecked() )
				{
					tag = (String)button.getTag();
					break;
				}
			}
		}
		return tag;
	}
	
	private void setupPaymentTypeLayout()
	{
		paymentMethodLayout = (LinearLayout) findViewById(R.id.paymentMethodSelectionLayout);
		
		TextView title = (TextView) paymentMethodLayout.findViewById(R.id.titleTextView);
		title.setText(getString(R.string.selectPaymentType));
		
		RadioGroup group = (RadioGroup) paymentMethodLayout.findViewById(R.id.choicesRadioGroup);
		// Tags are payment method ids, so the selected id is what purchaseVehicle sends; a null
		// list leaves the group empty.
		if( purchaseDetails.getPaymentMethods() != null )
		{
			for( PaymentMethod paymentMethod : purchaseDetails.getPaymentMethods() )
			{
				group.addView( buildRadioButton( paymentMethod.getPaymentMethodId(), paymentMethod.getName() ) );
			}
		}
	}
	
	/**
	 * Each button gets a 10 px bottom margin and a left padding of 45 px on tablets or 90 px
	 * otherwise, all in raw pixels.
	 */
	private RadioButton buildRadioButton(String tag, String text)
	{
		RadioButton radioButton = new RadioButton(this);
		radioButton.setTag(tag);
		radioButton.setText(text);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(this, null);
		layoutParams.setMargins(0, 0, 0, 10);
		radioButton.setLayoutParams(layoutParams);
		if (Utils.isTablet(this))
		{
			radioButton.setPadding(45, 0, 0, 0);
		}
		else
		{
			radioButton.setPadding(90, 0, 0, 0);
		}
		return radioButton;
	}
	
	private void showPurchaseConfirmation()
	{
		// Runs on the UI thread because it is called from the purchase service callback. It clears
		// purchaseLayout and shows the success message, a Done button back to the find vehicle
		// page and, only when the mobile website URL is non-empty, a website button.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LinearLayout innerLayout = (LinearLayout) findViewById(R.id.purchaseLayout);
				innerLayout.removeAllViews();
				Drawable container = getResources().getDrawable(R.drawable.border);
				innerLayout.setBackgroundDrawable(container);
				
				TextView messageTextView = new TextView(PurchaseActivity.this);
				messageTextView.setText(getString(R.string.vehiclePurchaseSuccess));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.setMargins(0, 10, 0, 20);
				messageTextView.setLayoutParams(params);
				innerLayout.addView(messageTextView);
				
				LinearLayout buttonContainer = new LinearLayout(PurchaseActivity.this);
				buttonContainer.setOrientation(LinearLayout.VERTICAL);
				buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
				Button doneButton = new Button(PurchaseActivity.this);
				doneButton.setTextAppearance(PurchaseActivity.this, R.style.standardButton);
				doneButton.setBackgroundDrawable((getResources().getDrawable(R.drawable.standardbutton)));
				doneButton.setText(R.string.done);
				doneButton.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// go back to the find vehicle page
						goBackToFindVehicleActivity();
					}
				});
				
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 10, 0, 10);
				buttonContainer.addView(doneButton, params);
				
				if (getConfigurationManager().getMobileWebSiteUrl() != null && getConfigurationManager().getMobileWebSiteUrl().length() > 0)
				{				
					Button websiteButton = new Button(PurchaseActivity.this);
					websiteButton.setTextAppearance(PurchaseActivity.this, R.style.alternateButton);
					websiteButton.setBackgroundDrawable((getResources().getDrawable(R.drawable.alternatebutton)));
					websiteButton.setText(R.string.website);
					websiteButton.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// open the mobile website
							goToWebsite();
						}
					});
					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 5);
					buttonContainer.addView(websiteButton, params);
				}
				innerLayout.addView(buttonContainer);
				
			}
		});
	}

	// Over-ridden methods
	
	@Override
	public boolean showLogoutMenuOption()
	{
		return true;
	}

}

/*
 * Applies style attributes to checklist question rows, group headers and price headers, and picks
 * alignment-specific layouts for info, alphanumeric and date questions. Each public setStyle
 * overload first checks that the configuration manager reports isAlly (and, for question holders,
 * that the holder is non-null). It then reads the AdditionalAttributes from the question or holder
 * and hands them to private helpers, one per attribute key such as styleBold, styleTopMargin or
 * styleBorder. Every helper does nothing when the attributes object or its key is missing, so
 * unstyled rows keep their layout defaults. The background colour must be resolved before the
 * border, because the border drawable reuses that colour and replaces the plain background.
 */
package com.alrafen.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.activities.turnin.checklist.holders.AlphaNumericQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.BaseQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.CheckSelectionQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.DateQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.ESignatureQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.ExpandableGroupHolder;
import com.alrafen.activities.turnin.checklist.holders.InfoQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.RetailPriceGroupHolder;
import com.alrafen.activities.turnin.checklist.holders.SelectionQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.SmartPriceGroupHolder;
import com.alrafen.activities.turnin.checklist.holders.TextQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.YesNoSelectionQuestionHolder;
import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.checklist.questions.AlphaNumericQuestion;
import com.alrafen.model.checklist.questions.DateQuestion;
import com.alrafen.model.checklist.questions.InfoQuestion;

/**
 * Holds only static methods and constants; no state is kept between calls, so each call works only
 * on the views and attributes it is passed.
 */
public class LookAndFeel {

	public static final int ALLY_LEFT_MARGIN_VALUE = 30;
	public static final int ALLY_RIGHT_MARGIN_VALUE = 30;
	/**
	 * Border width in dp for setStyleColorBorderAndBackground, converted through the Context
	 * overload of Utils.dpsToPixels rather than the viewScale one used for attribute-driven
	 * borders.
	 */
	private static final int HOLDER_BORDER_SIZE = 1;
	
	// ////////// Checklist /////////////////////
	
	public static void setStyle(InfoQuestionHolder holder, float viewScale) {
		// Styling is skipped entirely, leaving the inflated layout untouched, unless isAlly is set
		// and the holder exists; the holder is dereferenced only after this passes.
		if (!isAllowedToSetStyle(holder))
			return;
		
		AdditionalAttributes styles = holder.getQuestion().getAdditionalAttributes();
		View mRootLayout = holder.getView();
		// The top margin goes to the whole row view while padding, background and border go to the
		// inner border receiver, so the margin sits outside the coloured box.
		LinearLayout lmRootLayout = holder.getBorderReceiverView();
		TextView keyTextView = holder.getKeyTextView();
		TextView valueTextView = holder.getValueTextView();
	
	
		// The key view takes the title role: styleBold "1" bolds only the key, "2" only the value,
		// "3" both.
		setStyleBold(styles, keyTextView, valueTextView);
		setStyleTopMargin(styles, mRootLayout, viewScale);
		setStyleTopPadding( styles, lmRootLayout, viewScale);
		setStyleBottomPadding(styles, lmRootLayout, viewScale);
		// The returned colour (0, transparent, when none is set) feeds setStyleBorder so the
		// border drawable keeps the same fill instead of wiping it.
		int styleBackgroundColor = setStyleBackgroundColor( styles, lmRootLayout);		
		setStyleBorder( styles,lmRootLayout,styleBackgroundColor, viewScale);
		setStyleFontSize( styles, keyTextView, valueTextView);
		setStyleTextColor(styles, keyTextView, valueTextView);
	}

	
	public static void setStyle(AlphaNumericQuestionHolder holder, float viewScale) {
		if (!isAllowedToSetStyle(holder))
			return;
		
		AdditionalAttributes styles = holder.getQuestion().getAdditionalAttributes();
		View mRootLayout = holder.getView();
		LinearLayout lmRootLayout = holder.getBorderReceiverView();
		TextView labelTextView = holder.getLabelTextView();
		EditText valueEditText = holder.getValueEditText();
		
		// The EditText is the second view, so its typeface follows the "2" and "3" cases of
		// styleBold.
		setStyleBold(styles, labelTextView, valueEditText);
		setStyleTopMargin(styles, mRootLayout, viewScale);
		setStyleTopPadding(styles, lmRootLayout, viewScale);
		setStyleBottomPadding(styles, lmRootLayout, viewScale);
		int styleBackgroundColor = setStyleBackgroundColor( styles, lmRootLayout);		
		setStyleBorder( styles,lmRootLayout,styleBackgroundColor, viewScale);
		setStyleFontSize(styles, labelTextView, valueEditText);
		setStyleTextColor(styles, labelTextView, valueEditText);
	}

	public static void setStyle(SelectionQuestionHolder holder, float viewScale) {
		if (!isAllowedToSetStyle(holder))
			return;
		
		AdditionalAttributes styles = holder.getQuestion().getAdditionalAttributes();		
		View mRootLayout = holder.getView();
		LinearLayout lmRootLayout = holder.getBorderReceiverView();			
		TextView textView = holder.getTextView();
		RadioGroup radioGroup = holder.getRadioGroup();
		
		
		
		// Single-view bold helpers react only to "1" and "3", so with "2" neither the question
		// text nor the radio options change.
		setStyleBold(styles, textView);
		setStyleBold(styles, radioGroup);		
		setStyleTopMargin(styles, mRootLayout, viewScale);
		setStyleTopPadding(styles, lmRootLayout, viewScale);
		setStyleBottomPadding(styles, lmRootLayout, viewScale);
		int styleBackgroundColor = setStyleBackgroundColor(styles, lmRootLayout);		
		setStyleBorder(styles,lmRootLayout,styleBackgroundColor, viewScale);	
		setStyleFontSize(styles, textView);
		// RadioGroup is a LinearLayout with no text properties of its own, so size and colour are
		// pushed onto each option view.
		setStyleFontSize(styles, radioGroup);		
		setStyleTextColor(styles, textView);
		setStyleTextColor(styles, radioGroup);
		
	}
	
	public static void setStyle(YesNoSelectionQuestionHolder holder, float viewScale) {
		if (!isAllowedToSetStyle(holder))
			return;
		
		AdditionalAttributes styles = holder.getQuestion().getAdditionalAttributes();		
		View mRootLayout = holder.getView();
		LinearLayout lmRootLayout = holder.getBorderReceiverView();			
		TextView labelTextView = holder.getLabelTextView();
		RadioGroup radioGroup = holder.getRadioGroup();
		
		
		// Same steps and order as the selection overload; only the label getter differs.
		setStyleBold(styles, labelTextView);
		setStyleBold(styles, radioGroup);
		setStyleTopMargin(styles, mRootLayout, viewScale);
		setStyleTopPadding(styles, lmRootLayout, viewScale);
		setStyleBottomPadding(styles, lmRootLayout, viewScale);
		int styleBackgroundColor = setStyleBackgroundColor( styles, lmRootLayout);		
		setStyleBorder( styles,lmRootLayout,styleBackgroundColor, viewScale);
		setStyleFontSize(styles, labelTextView);
		setStyleFontSize(styles, radioGroup);
		setStyleTextColor(styles, labelTextView);
		setStyleTextColor(styles, radioGroup);
	}	

	public static void setStyle(CheckSelectionQuestionHolder holder, float viewScale) {
		if (!isAllowedToSetStyle(holder))
			return;
		
		AdditionalAttributes styles = holder.getQuestion().getAdditionalAttributes();
		View mRootLayout = holder.getView();
		LinearLayout lmRootLayout = holder.getBorderReceiverView();
		CheckBox checkBox = holder.getCheckBox();
	
	
		// CheckBox is itself a TextView, so its label carries bold, size and colour; the more
		// specific CheckBox overloads are chosen by the compiler here.
		setStyleBold(styles, checkBox);
		setStyleTopMargin(styles, mRootLayout, viewScale);
		setStyleTopPadding(styles, lmRootLayout, viewScale);
		setStyleBottomPadding(styles, lmRootLayout, viewScale);
		int styleBackgroundColor = setStyleBackgroundColor( styles, lmRootLayout);		
		setStyleBorder( styles,lmRootLayout,styleBackgroundColor, viewScale);
		setStyleFontSize( styles, checkBox);
		setStyleTextColor(styles, checkBox);
	}	
	
	
	public static void setStyle(ESignatureQuestionHolder holder, float viewScale) {
		if (!isAllowedToSetStyle(holder))
			return;
		
		AdditionalAttributes styles = holder.getQuestion().getAdditionalAttributes();
		View mRootLayout = holder.getView();
		// The border receiver here is a RelativeLayout; the spacing, background and border helpers
		// take View, so they apply the same way.
		RelativeLayout lmRootLayout = holder.getBorderReceiverView();
		TextView titleTextView = holder.getTitleTextView();
		holder.getAddButton();
		holder.getRemoveButton();
		holder.getThumbnailImageView();
		
		// Only the title text is styled; the add and remove buttons and the thumbnail keep their
		// layout look.
		setStyleBold(styles, titleTextView);
		setStyleTopMargin(styles, mRootLayout, viewScale);
		setStyleTopPadding(styles, lmRootLayout, viewScale);
		setStyleBottomPadding(styles, lmRootLayout, viewScale);
		int styleBackgroundColor = setStyleBackgroundColor( styles, lmRootLayout);		
		setStyleBorder( styles,lmRootLayout,styleBackgroundColor, viewScale);
		setStyleFontSize( styles,titleTextView);
		setStyleTextColor( styles,titleTextView);
	}
		
	public static void setStyle(TextQuestionHolder holder, float viewScale) {
		if (!isAllowedToSetStyle(holder))
			return;
		
		AdditionalAttributes styles = holder.getQuestion().getAdditionalAttributes();		
		View mRootLayout = holder.getView();
		LinearLayout lmRootLayout = holder.getBorderReceiverView();		
		ImageView iconImageView = holder.getIconView();
		TextView textView = holder.getTextView();
		
		
		setStyleBold(styles, textView);
		setStyleTopMargin(styles, mRootLayout, viewScale);
		setStyleTopPadding(styles, lmRootLayout, viewScale);
		setStyleBottomPadding(styles, lmRootLayout, viewScale);
		int styleBackgroundColor = setStyleBackgroundColor( styles, lmRootLayout);		
		setStyleBorder( styles,lmRootLayout,styleBackgroundColor, viewScale);
		setStyleFontSize( styles,textView);
		setStyleTextColor(styles,textView);
		// The icon changes only when styleIcon is CHECK; otherwise its visibility stays as the
		// layout set it.
		setStyleIcon(styles,iconImageView);
	}	

	
	public static void setStyle(DateQuestionHolder holder, float viewScale) {
		if (!isAllowedToSetStyle(holder))
			return;
		
		AdditionalAttributes styles = holder.getQuestion().getAdditionalAttributes();		
		View mRootLayout = holder.getView();
		LinearLayout lmRootLayout = holder.getBorderReceiverView();			
		TextView labelTextView = holder.getLabelTextView();
		EditText dateEditText = holder.getDateEditText();
		
		// Label and date field are bolded through single-view calls, so each becomes bold only for
		// "1" or "3", while size and colour go to both views alike.
		setStyleBold(styles, labelTextView);
		setStyleBold(styles, dateEditText);
		setStyleTopMargin(styles, mRootLayout, viewScale);
		setStyleTopPadding(styles, lmRootLayout, viewScale);
		setStyleBottomPadding(styles, lmRootLayout, viewScale);
		int styleBackgroundColor = setStyleBackgroundColor( styles, lmRootLayout);		
		setStyleBorder( styles,lmRootLayout,styleBackgroundColor, viewScale);		
		setStyleFontSize(styles, labelTextView, dateEditText);
		setStyleTextColor(styles, labelTextView, dateEditText);
	}
	
	
	// ////////// Group Header /////////////////////
	
	public static void setStyle(ExpandableGroupHolder holder, float viewScale) {
		// Group headers carry attributes on the holder rather than on a question and get spacing
		// only: no bold, colour, background or border.
		if (!isAllowedToSetStyle())
			return;
		
		AdditionalAttributes styles = holder.getAdditionalAttributes();
		View mRootLayout = holder.getView();
		LinearLayout lmRootLayout = holder.getBorderReceiverView();	
	
		setStyleTopMargin(styles, mRootLayout, viewScale);
		setStyleTopPadding(styles, lmRootLayout, viewScale);
		setStyleBottomPadding(styles, lmRootLayout, viewScale);
		
	}
	
	// ////////// Price Header /////////////////////
	
	public static void setStyle(RetailPriceGroupHolder holder, float viewScale) {
		if (!isAllowedToSetStyle())
			return;
		
		// Three attribute sets drive this header: the group set controls spacing, the price set
		// the title text and the description set the description text; a null set disables only
		// its own part.
		AdditionalAttributes styleGroup = holder.getGroupAdditionalAttributes();
		AdditionalAttributes styleTitle = holder.getPriceAdditionalAttributes();
		AdditionalAttributes styleDescription = holder.getDescriptionAdditionalAttributes();
		View mRootLayout = holder.getView();
		TextView mTextViewTitle = holder.getTextViewPrice();
		TextView mTextViewDescription = holder.getTextViewDescription();		
		LinearLayout lmRootLayout = holder.getBorderReceiverView();
	
		setStyleBold(styleTitle, mTextViewTitle);
		setStyleBold(styleDescription,mTextViewDescription);
		setStyleTopMargin(styleGroup, mRootLayout, viewScale);
		setStyleTopPadding(styleGroup, lmRootLayout, viewScale);
		setStyleBottomPadding(styleGroup, lmRootLayout, viewScale);
		setStyleFontSize(styleTitle, mTextViewTitle);
		setStyleTextColor(styleDescription, mTextViewDescription);
		setStyleTextColor(styleTitle, mTextViewTitle);
		setStyleFontSize(styleDescription, mTextViewDescription);
	}
	
	/**
	 * Only group spacing is applied; the smart price header's text keeps its layout style.
	 */
	public static void setStyle(SmartPriceGroupHolder holder, float viewScale) {
		if (!isAllowedToSetStyle())
			return;
		
		AdditionalAttributes styleGroup =  holder.getGroupAdditionalAttributes();
		View mRootLayout = holder.getView();	
		LinearLayout lmRootLayout = holder.getBorderReceiverView();
		setStyleTopMargin(styleGroup, mRootLayout, viewScale);
		setStyleTopPadding(styleGroup, lmRootLayout, viewScale);
		setStyleBottomPadding(styleGroup, lmRootLayout, viewScale);
	}

	
	// ////////// Common Components ////////////////
	private static void setStyleTextColor(AdditionalAttributes styles, TextView title, TextView text) {
		if (styles == null)
			return;
		// Both views get the same colour; there is no separate colour for title and value.
		setStyleTextColor(styles,title);
		setStyleTextColor(styles,text);
	}

	private static void setStyleTextColor(AdditionalAttributes styles,	TextView text) {
		if( styles == null)
			return;
		// styleTextColor is read as "r,g,b"; a value with any other number of comma-separated
		// parts, such as "255,0" or "#FF0000", is ignored and the text keeps its colour.
		String stringTextColor = styles.getAttribute("styleTextColor");
		if (stringTextColor != null){
			String[] textColorComponents = stringTextColor.split(","); 
			if(textColorComponents.length == 3) {
				// buildColor throws NumberFormatException if a trimmed part is not an integer, for
				// example "255,red,0".
				int textColor = buildColor(textColorComponents);
				text.setTextColor(textColor);
			}
		}
	}
	
	private static void setStyleTextColor(AdditionalAttributes styles,	CheckBox text) {
		if( styles == null)
			return;
		String stringTextColor = styles.getAttribute("styleTextColor");
		if (stringTextColor != null){
			String[] textColorComponents = stringTextColor.split(","); 
			if(textColorComponents.length == 3) {
				int textColor = buildColor(textColorComponents);
				text.setTextColor(textColor);
			}
		}
	}
	
	private static void setStyleTextColor(AdditionalAttributes styles,	RadioGroup radioGroup) {
		if( styles == null)
			return;
		String stringTextColor = styles.getAttribute("styleTextColor");
		if (stringTextColor != null){
			String[] textColorComponents = stringTextColor.split(","); 
			if(textColorComponents.length == 3) {
				// Only direct children are visited, so options nested in another layout keep their
				// colour; RadioButton extends TextView, so each button passes the instanceof test.
				for(int i = 0; i< radioGroup.getChildCount(); i++) {
					View view = radioGroup.getChildAt(i);
					
					if( view instanceof TextView)
						((TextView)view).setTextColor(buildColor(textColorComponents));
				}
			}
		}
	}
		
	private static void setStyleFontSize(AdditionalAttributes styles,TextView title, TextView text) {
		if( styles == null)
			return;
		setStyleFontSize(styles,title);
		setStyleFontSize(styles,text);		
	}
	
	
	public static void setStyleFontSize(AdditionalAttributes styles, TextView text) {
		if( styles == null)
			return;
		String stringFontSize = styles.getAttribute("styleFontSize");
		if ( stringFontSize != null){
			// The value is parsed as a whole integer without trimming, so "14" works but " 14" or
			// "14.5" throws NumberFormatException; setTextSize(float) reads it in scaled pixels
			// and viewScale is not applied.
			text.setTextSize(Integer.valueOf(stringFontSize)) ;
		}
	}
	
	public static void setStyleFontSize(AdditionalAttributes styles, CheckBox text) {
		if( styles == null)
			return;
		String stringFontSize = styles.getAttribute("styleFontSize");
		if ( stringFontSize != null){
			text.setTextSize(Integer.valueOf(stringFontSize)) ;
		}
	}
	
	
	
	private static void setStyleFontSize(AdditionalAttributes styles, RadioGroup radio) {
		if( styles == null)
			return;
		String stringFontSize = styles.getAttribute("styleFontSize");
		if ( stringFontSize != null){			
			// The same parsed size is applied to each direct TextView child; nested options are
			// not reached.
			for(int i = 0; i< radio.getChildCount(); i++) {
				View view = radio.getChildAt(i);
				
				if( view instanceof TextView)
					((TextView)view).setTextSize(Integer.valueOf(stringFontSize)) ;
			}
		}
	}
		
	public static InfoQuestionHolder setStyleAlignment(InfoQuestion question,  LayoutInflater mInflater, float viewScale) {
		
		// With styling off the plain info layout is used; with it on, the alignment-specific
		// layouts are used even without attributes, variant 0 being the default. Layouts are
		// inflated without a parent, so the holder gets a detached view that the caller must
		// attach.
		if (!isAllowedToSetStyle())
			return new InfoQuestionHolder(question, mInflater.inflate(R.layout.info_holder_view_layout, null), viewScale);
		
		AdditionalAttributes styles = question.getAdditionalAttributes();
		if (styles == null)
			return new InfoQuestionHolder(question, mInflater.inflate(R.layout.info_holder_view_alignment_value_0_special_layout, null), viewScale);
		
		String alignment = styles.getAttribute("styleAlignment");		
		
		// Only the exact strings "1" and "2" select other variants; any other value, such as "0",
		// "3" or " 1", falls through to variant 0.
		if( alignment != null){			
			if( alignment.equals( "1"))
				return new InfoQuestionHolder(question, mInflater.inflate(R.layout.info_holder_view_alignment_value_1_special_layout, null), viewScale);			
			if( alignment.equals( "2"))
				return new InfoQuestionHolder(question, mInflater.inflate(R.layout.info_holder_view_alignment_value_2_special_layout, null), viewScale);			
		}
		
		return new InfoQuestionHolder(question, mInflater.inflate(R.layout.info_holder_view_alignment_value_0_special_layout, null), viewScale);
	}
	
	public static AlphaNumericQuestionHolder setStyleAlignment(AlphaNumericQuestion question,  LayoutInflater mInflater, float viewScale) {
		
		// Same selection rule as the info variant, using the alphanumeric layouts.
		if (!isAllowedToSetStyle())
			return new AlphaNumericQuestionHolder(question,mInflater.inflate(R.layout.alpha_numeric_holder_view_layout, null), viewScale);
		
		AdditionalAttributes styles = question.getAdditionalAttributes();
		if (styles == null) 
			return new AlphaNumericQuestionHolder(question,mInflater.inflate(R.layout.alpha_numeric_holder_view_alignment_value_0_special_layout, null), viewScale);
		
		
		String alignment = styles.getAttribute("styleAlignment");
		
		if ( alignment != null){			
			if( alignment.equals( "1"))
				return new AlphaNumericQuestionHolder(question,mInflater.inflate(R.layout.alpha_numeric_holder_view_alignment_value_1_special_layout, null), viewScale);			
			if( alignment.equals( "2"))
				return new AlphaNumericQuestionHolder(question,mInflater.inflate(R.layout.alpha_numeric_holder_view_alignment_value_2_special_layout, null), viewScale);			
		}
		
		return new AlphaNumericQuestionHolder(question,mInflater.inflate(R.layout.alpha_numeric_holder_view_alignment_value_0_special_layout, null), viewScale);
	}
	
	public static DateQuestionHolder setStyleAlignment(DateQuestion question,  LayoutInflater mInflater, float viewScale) {
		
		// Same selection rule as the info variant, using the date layouts.
		if (!isAllowedToSetStyle())
			return new DateQuestionHolder(question, mInflater.inflate(R.layout.date_holder_view_layout, null), viewScale);
		
		AdditionalAttributes styles = question.getAdditionalAttributes();
		if (styles == null)
			return new DateQuestionHolder(question, mInflater.inflate(R.layout.date_holder_view_alignment_value_0_special_layout, null), viewScale);
		
		String alignment = styles.getAttribute("styleAlignment");
		
		if ( alignment != null){			
			if( alignment.equals( "1"))
				return new DateQuestionHolder(question, mInflater.inflate(R.layout.date_holder_view_alignment_value_1_special_layout, null), viewScale);			
			if( alignment.equals( "2"))
				return new DateQuestionHolder(question, mInflater.inflate(R.layout.date_holder_view_alignment_value_2_special_layout, null), viewScale);			
		}
		
		return new DateQuestionHolder(question, mInflater.inflate(R.layout.date_holder_view_alignment_value_0_special_layout, null), viewScale);
	}
	
	// The top margin is applied as top padding of the root view
	private static void setStyleTopMargin(AdditionalAttributes styles,	View mRootLayout, float viewScale) {
		if( styles == null)
			return;
		String stringTopMargin = styles.getAttribute("styleTopMargin");
		if ( stringTopMargin != null){					
			// Example: styleTopMargin "8" replaces only the root's top padding with
			// Utils.dpsToPixels(8, viewScale); left, right and bottom are read back and kept, and
			// a later call overwrites rather than adds.
			mRootLayout.setPadding(mRootLayout.getPaddingLeft(), Utils.dpsToPixels(Integer.valueOf(stringTopMargin), viewScale), mRootLayout.getPaddingRight(), mRootLayout.getPaddingBottom());
		}
	}
	
	private static void setStyleBorder(	AdditionalAttributes styles, View lmRootLayout, int styleBackgroundColor,float viewScale) {
		if( styles == null)
			return;
		String stringStyleBorder = styles.getAttribute("styleBorder");
		if ( stringStyleBorder != null){
			// The width comes from the attribute in dp and the stroke colour is always the
			// styleBorderColor resource; a radius of 0 keeps square corners.
			GradientDrawable gradientDrawable = new GradientDrawable();
	        gradientDrawable.setColor(styleBackgroundColor);//Background Color
	        gradientDrawable.setCornerRadius(0);
	        gradientDrawable.setStroke(Utils.dpsToPixels(Integer.valueOf(stringStyleBorder), viewScale), lmRootLayout.getResources().getColor(R.color.styleBorderColor));
	        // This replaces any plain colour set by setStyleBackgroundColor, which is why that
	        // colour is passed in and set as the drawable's fill.
	        lmRootLayout.setBackgroundDrawable(gradientDrawable);
	        // Left and right padding are forced to 5 dp scaled, keeping content 5 dp in from the
	        // stroke; top and bottom padding set earlier are kept.
	        lmRootLayout.setPadding(Utils.dpsToPixels(5, viewScale), lmRootLayout.getPaddingTop(), Utils.dpsToPixels(5, viewScale), lmRootLayout.getPaddingBottom());
		}	
	}
	
	public static int setStyleBackgroundColor(AdditionalAttributes styles,View lmRootLayout) {
		if( styles == null)
			return 0;
		String stringStyleBackgroundColor = styles.getAttribute("styleBackgroundColor");
		// Stays 0 when the key is missing or the value does not have three parts; 0 is fully
		// transparent as an Android colour int, so a later border gets a transparent fill.
		int backgroundColor = 0;
		if ( stringStyleBackgroundColor != null){
			String colorComponents[] = stringStyleBackgroundColor.split(",");
			if (colorComponents.length == 3){
				// Example: "0, 128, 255" yields opaque 0xFF0080FF, which is set on the view and
				// also returned.
				backgroundColor = buildColor(colorComponents);
				lmRootLayout.setBackgroundColor(backgroundColor);
			}
		}
		return backgroundColor;
	}

	/**
	 * Trims each part in place, so the caller's array changes; only the first three entries are
	 * read, and callers first check that there are exactly three. Example: splitting "255, 128, 0"
	 * gives "255", " 128", " 0", trimmed to 255, 128, 0, giving opaque 0xFFFF8000 through
	 * Color.rgb.
	 */
	private static int buildColor(String[] colorComponents) {
		colorComponents[0] = colorComponents[0].trim();
		colorComponents[1] = colorComponents[1].trim();
		colorComponents[2] = colorComponents[2].trim();
		return Color.rgb(Integer.valueOf(colorComponents[0]), Integer.valueOf(colorComponents[1]), Integer.valueOf(colorComponents[2]));

	}
	
	private static void setStyleBottomPadding(AdditionalAttributes styles,	View viewToAdjust, float viewScale) {
		if( styles == null)
			return;
		String stringBottomPadding = styles.getAttribute("styleBottomPadding");
		if ( stringBottomPadding != null){					
			// Only the bottom padding is replaced and the others are read back, so the top and
			// bottom padding helpers can run in either order without losing values.
			viewToAdjust.setPadding(viewToAdjust.getPaddingLeft(), viewToAdjust.getPaddingTop(), viewToAdjust.getPaddingRight(), Utils.dpsToPixels(Integer.valueOf(stringBottomPadding), viewScale));
		}
	}
	
	private static void setStyleTopPadding(AdditionalAttributes styles,	View viewToAdjust, float viewScale) {
		if( styles == null)
			return;
		String stringTopPadding = styles.getAttribute("styleTopPadding");
		if ( stringTopPadding != null){					
			// The top padding goes to the border receiver, unlike styleTopMargin, which pads the
			// outer row view.
			viewToAdjust.setPadding(viewToAdjust.getPaddingLeft(), Utils.dpsToPixels(Integer.valueOf(stringTopPadding), viewScale), viewToAdjust.getPaddingRight(), viewToAdjust.getPaddingBottom());
		}
	}
	
	

	
	/**
	 * The first view is the title and the second the value: "1" bolds the title and makes the
	 * value normal, "2" does the reverse, "3" bolds both, and any other value leaves both alone.
	 * Passing a null typeface with a style falls back to the default family, so a custom font from
	 * the layout is dropped.
	 */
	public static void setStyleBold(AdditionalAttributes styles, TextView title, TextView text) {
		if( styles == null)
			return;
		String stringTextBold = styles.getAttribute("styleBold");
		if ( stringTextBold != null){			
			if( stringTextBold.equals("1")){
					title.setTypeface(null, Typeface.BOLD);
					text.setTypeface(null, Typeface.NORMAL);
			}
			else if (stringTextBold.equals("2")){
					title.setTypeface(null, Typeface.NORMAL);
					text.setTypeface(null, Typeface.BOLD);
			}
			else if (stringTextBold.equals("3")){
				title.setTypeface(null, Typeface.BOLD);
				text.setTypeface(null, Typeface.BOLD);
			}
			
		}
	}
	
	private static void setStyleIcon(AdditionalAttributes styles, ImageView imageToAdjust) {
		if( styles == null)
			return;
		String stringIcon = styles.getAttribute("styleIcon");
		if ( stringIcon != null){		
			// The match ignores case, so "check" also works; the image is only ever shown here,
			// never hidden, and the drawable is set as the background, not the image source.
			if( stringIcon.equalsIgnoreCase("CHECK")){							
				imageToAdjust.setBackgroundResource(R.drawable.special_success_check);
				imageToAdjust.setVisibility(View.VISIBLE);
			}
			
		}
	}

	/**
	 * Unlike the two-view variant, "2" does nothing here and no value resets a view to normal, so
	 * a view already bold stays bold.
	 */
	public static void setStyleBold(AdditionalAttributes styles, TextView textView) {
		if( styles == null)
			return;
		String stringTextBold = styles.getAttribute("styleBold");
		if ( stringTextBold != null){			
			if( stringTextBold.equals("1") || stringTextBold.equals("3")){
				textView.setTypeface(null, Typeface.BOLD);
			}			
		}	
	}
	
	private static void setStyleBold(AdditionalAttributes styles, RadioGroup radioGroup) {
		if( styles == null)
			return;		
		String stringTextBold = styles.getAttribute("styleBold");
		if ( stringTextBold != null){			
			if( stringTextBold.equals("1") || stringTextBold.equals("3")){				
				// Only direct TextView children, such as the radio buttons, are made bold; other
				// children are skipped.
				for(int i = 0; i< radioGroup.getChildCount(); i++) {
					View view = radioGroup.getChildAt(i);
					
					if( view instanceof TextView)
						((TextView)view).setTypeface(null, Typeface.BOLD);
				}
			}			
		}	
	}
	
	public static void setStyleBold(AdditionalAttributes styles, CheckBox checkBox) {	
		if( styles == null)
			return;
		String stringTextBold = styles.getAttribute("styleBold");
		if ( stringTextBold != null){			
			// Same rule as the single TextView variant: only "1" or "3" bold the box's label.
			if( stringTextBold.equals("1") || stringTextBold.equals("3")){											
						checkBox.setTypeface(null, Typeface.BOLD);					
			}			
		}	
	}
	
	private static boolean isAllowedToSetStyle(BaseQuestionHolder holder) {
		
		// The isAlly flag is checked before the null holder, and both must pass; TurnInContext is
		// reached on every call.
		if (!TurnInContext.getInstance().getConfigurationManager().isAlly())
			return false;
		if (holder == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Used where no question holder is involved (group headers, price headers and layout
	 * selection), so only the isAlly flag decides.
	 */
	private static boolean isAllowedToSetStyle() {
		
		if (!TurnInContext.getInstance().getConfigurationManager().isAlly()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a rectangle filled with backgroundColor and stroked with borderColor at
	 * HOLDER_BORDER_SIZE dp, then replaces the view's background with it.
	 */
	private static void setStyleColorBorderAndBackground(int borderColor, int backgroundColor, View view, Context context) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(backgroundColor);
		drawable.setStroke(Utils.dpsToPixels(HOLDER_BORDER_SIZE, context), borderColor);
		view.setBackgroundDrawable(drawable);
	}

}

/*
 * Shows a question group as a tappable row with its title, plus the text of its first question in
 * bold when that question is a text question. Tapping opens a full-screen, untitled dialog that
 * lists every question of the group, each through its own text or info holder. The popup layout
 * and its child views are built once in the constructor and reused on every tap. Showing and the
 * popup's close button both go through closeView, which detaches the layout and cancels any
 * current dialog.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.checklist.questions.InfoQuestion;
import com.alrafen.model.checklist.questions.QuestionGroup;
import com.alrafen.model.checklist.questions.TextQuestion;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.utils.LookAndFeel;

import java.util.List;

/**
 * This class is a SmartPriceGroupHolder that holds a QuestionGroup object and updates the 
 * corresponding view.
 */
public class SmartPriceGroupHolder extends BaseViewHolder {
	private LinearLayout smartPriceLayout;
	private LinearLayout borderReceiverView;
	private QuestionGroup questionGroup;
	/**
	 * This is null whenever no popup is showing.
	 */
	private Dialog smartViewDialog;

	public SmartPriceGroupHolder(QuestionGroup group, View view, final Context context) {
		super(view);
		this.questionGroup = group;

		List<BaseQuestion> baseQuestions = group.getQuestions();
		// This string is the standard name of the layout-inflater system service.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
		float density = context.getResources().getDisplayMetrics().density;
		this.borderReceiverView = (LinearLayout) view.findViewById(R.id.borderReceiverView);
		((TextView)view.findViewById(R.id.textView)).setText(group.getTitle());

		if ((baseQuestions != null) && (baseQuestions.size() > 0) && ((baseQuestions.get(0) instanceof TextQuestion))) {
			TextView currencyView = (TextView)view.findViewById(R.id.currencyView);
			currencyView.setText(((TextQuestion)baseQuestions.get(0)).getText());
			// Style 1 is bold.
			currencyView.setTypeface(null, 1);
		}

		// The popup is built once, so every tap shows the same views and holders.
		createSmartView(group, inflater, density);

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				showSmartView(context);
			}
		});
		
		LookAndFeel.setStyle(this, density);
	}


	private void createSmartView(QuestionGroup group, LayoutInflater inflater, float density)
	{
		// It is inflated without a parent; a dialog window adopts it each time it is shown.
		this.smartPriceLayout = ((LinearLayout)inflater.inflate(R.layout.smart_price_popup_view_layout, null));

		ImageView imageView = (ImageView)this.smartPriceLayout.findViewById(R.id.closeButton);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				closeView();
			}
		});
		((TextView)this.smartPriceLayout.findViewById(R.id.textView)).setText(group.getTitle());

		LinearLayout baseQuestionsLayout = (LinearLayout)this.smartPriceLayout.findViewById(R.id.borderReceiverView);

		// Each question gets its own holder, but only the holder's view is kept in the popup.
		for (BaseQuestion baseQuestion : group.getQuestions())
		{
			baseQuestionsLayout.addView(getSmartPriceQuestionView(baseQuestion, inflater, density));
		}
	}


	private void showSmartView(Context context)
	{
		// Detach the popup from a dialog dismissed without the close button
		closeView();

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// -1 means match parent, so the content fills the dialog window.
		layoutParams.height = -1;
		layoutParams.width = -1;

		this.smartViewDialog = new Dialog(context);
		// Feature 1 removes the dialog title bar.
		this.smartViewDialog.requestWindowFeature(1);
		Window window = this.smartViewDialog.getWindow();
		window.addContentView(this.smartPriceLayout, layoutParams);
		// A transparent background lets the popup layout draw its own frame.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setLayout(-1, -1);
		window.getAttributes().windowAnimations = R.style.specialSmartViewAnimation;
		this.smartViewDialog.show();
	}


  	private void closeView()
	{
		// A view can have only one parent, so the layout must leave the old window before another
		// dialog can add it.
		if ((this.smartPriceLayout != null) && (this.smartPriceLayout.getParent() != null)) {
			((ViewGroup)this.smartPriceLayout.getParent()).removeView(this.smartPriceLayout);
		}

		if (this.smartViewDialog != null) {
			this.smartViewDialog.cancel();
		}

		this.smartViewDialog = null;
	}


	public LinearLayout getBorderReceiverView() {
		return this.borderReceiverView;
	}


	/**
	 * Text and info questions get their special popup layouts here.
	 */
	private View getSmartPriceQuestionView(BaseQuestion baseQuestion, LayoutInflater inflater, float density)
	{
		BaseQuestionHolder questionHolder = null;

		if ((baseQuestion instanceof TextQuestion)) {
			questionHolder = new TextQuestionHolder((TextQuestion)baseQuestion, inflater.inflate(R.layout.text_group_view_special_layout, null), density);
		} else if ((baseQuestion instanceof InfoQuestion)) {
			questionHolder = new InfoQuestionHolder((InfoQuestion)baseQuestion, inflater.inflate(R.layout.info_group_view_special_layout, null), density);
		}

		return questionHolder.getView();
	}


	public AdditionalAttributes getGroupAdditionalAttributes()
	{
		return this.questionGroup.getAdditionalAttributes();
	}
}

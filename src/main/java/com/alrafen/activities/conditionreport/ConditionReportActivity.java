/*
 * Shows a vehicle condition report as one ListView. onCreate takes the ConditionReport from the
 * turn-in context's pass-through object, and buildListData flattens it into an ordered list of
 * ListData rows, each holding a label, a text and a row kind. ConditionReportAdapter renders each
 * row with the layout chosen by its ListDataType, and recycled views carry their TextViews in a
 * ViewHolder tag. buildListDamageData and buildListTotal are the hooks that the wear-and-tear
 * subclass overrides to change the damage section and the total row. countChargeables fills the
 * two counters that the subclass reads.
 */
package com.alrafen.activities.conditionreport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.events.EventNames;
import com.alrafen.model.conditionreport.ConditionReport;
import com.alrafen.model.conditionreport.Damage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConditionReportActivity extends BaseActivity {

	/**
	 * Capacity hint for the row list: nine fixed rows plus the two damage header rows. The list
	 * still grows past it, by four rows for each damage and one for the total.
	 */
	protected static final int INITIAL_DATA_SIZE = 11;
	/**
	 * Set from the pass-through object in onCreate; if it is null, onCreate stops before any rows
	 * are built.
	 */
	protected ConditionReport conditionReport;
	/**
	 * Built once in onCreate; the adapter holds this same list instance.
	 */
	protected List<ListData> data;
	/**
	 * Filled by countChargeables, which only ever increments them from their initial zero.
	 */
	protected int numberOfChargeableYes;
	protected int numberOfChargeableNo;

	/**
	 * Each constant's ordinal doubles as the adapter's view type, so the order and number of
	 * constants define view type ids 0 to 4.
	 */
	protected enum ListDataType {
		TITLE,
		SECTION_TITLE,
		INFO,
		TEXT,
		TOTAL;
	}

	/**
	 * Stored as a view's tag so a recycled row view skips findViewById. The left view is null for
	 * TITLE and TEXT rows, which set only the right text.
	 */
	protected class ViewHolder {
		private TextView leftTextView;
		private TextView rightTextView;

		public ViewHolder(TextView leftTextView, TextView rightTextView) {
			this.leftTextView = leftTextView;
			this.rightTextView = rightTextView;
		}

		public TextView getLeftTextView() {
			return leftTextView;
		}

		public TextView getRightTextView() {
			return rightTextView;
		}
	}

	/**
	 * The label fills the left column and is null for TITLE and TEXT rows; the text fills the
	 * right or only column.
	 */
	protected class ListData {
		private String label;
		private String text;
		private ListDataType type;

		public ListData(String label, String text, ListDataType type) {
			this.label = label;
			this.text = text;
			this.type = type;
		}

		public String getLabel() {
			return label;
		}

		public String getText() {
			return text;
		}

		public ListDataType getType() {
			return type;
		}
	}

	protected class ConditionReportAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<ListData> data;

		public ConditionReportAdapter(List<ListData> data, LayoutInflater layoutInflater) {
			this.data = data;
			this.layoutInflater = layoutInflater;
		}

		/**
		 * One view type per enum constant keeps a separate recycle pool for each row kind, so a
		 * convertView handed to getView always came from a row of the same kind.
		 */
		@Override
		public int getViewTypeCount() {
			return ListDataType.values().length;
		}

		@Override
		public int getItemViewType(final int index) {
			final ListData listData = this.data.get(index);
			return listData.getType().ordinal();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position itself, not the ListData at that position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each branch inflates a layout only when convertView is null and attaches a new
		 * ViewHolder; a reused view just receives the new text from its cached holder.
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View retVal = null;
			final ListData data = this.data.get(position);
			if (data.getType().equals(ListDataType.TITLE)) {
				View tempConvertView = convertView;
				if (tempConvertView == null) {
					// When either configuration flag is set, title rows use the wear_tear title
					// layout; otherwise they use the default layout. Only its textView is kept,
					// stored as the right view.
					if (getTurnInContext().getConfigurationManager().isGMF() || getTurnInContext().getConfigurationManager().isGMFCanada()) {
						tempConvertView = layoutInflater.inflate(R.layout.wear_tear_title_holder_view_layout, null);
					} else {
						tempConvertView = layoutInflater.inflate(R.layout.title_holder_view_layout, null);
					}
					ViewHolder viewHolder = new ViewHolder(null, (TextView) tempConvertView.findViewById(R.id.textView));
					tempConvertView.setTag(viewHolder);
				}

				final ViewHolder viewHolder = (ViewHolder) tempConvertView.getTag();
				viewHolder.getRightTextView().setText(data.getText());

				retVal = tempConvertView;
			} else if (data.getType().equals(ListDataType.SECTION_TITLE)) {
				View tempConvertView = convertView;
				if (tempConvertView == null) {
					// SECTION_TITLE rows are added by the subclass's damage grouping; this layout
					// shows a group name on the left and its subtotal on the right.
					if (getTurnInContext().getConfigurationManager().isGMF() || getTurnInContext().getConfigurationManager().isGMFCanada()) {
						tempConvertView = layoutInflater.inflate(R.layout.wear_tear_section_title_holder_view_layout, null);
					}
					ViewHolder viewHolder = new ViewHolder((TextView) tempConvertView.findViewById(R.id.keyTextView), (TextView) tempConvertView.findViewById(R.id.valueTextView));
					tempConvertView.setTag(viewHolder);
				}

				final ViewHolder viewHolder = (ViewHolder) tempConvertView.getTag();
				viewHolder.getLeftTextView().setText(data.getLabel());
				viewHolder.getRightTextView().setText(data.getText());

				retVal = tempConvertView;
			} else if (data.getType().equals(ListDataType.TEXT)) {
				View tempConvertView = convertView;
				if (tempConvertView == null) {
					tempConvertView = layoutInflater.inflate(R.layout.text_holder_view_layout, null);
					ViewHolder viewHolder = new ViewHolder(null, (TextView) tempConvertView.findViewById(R.id.textView));
					tempConvertView.setTag(viewHolder);
				}

				final ViewHolder viewHolder = (ViewHolder) tempConvertView.getTag();
				viewHolder.getRightTextView().setText(data.getText());

				retVal = tempConvertView;
			} else if (data.getType().equals(ListDataType.INFO)) {
				// INFO rows are key/value pairs; a null text from the model is passed straight to
				// setText.
				View tempConvertView = convertView;
				if (tempConvertView == null) {
					tempConvertView = layoutInflater.inflate(R.layout.info_holder_view_layout, null);
					ViewHolder viewHolder = new ViewHolder((TextView) tempConvertView.findViewById(R.id.keyTextView), (TextView) tempConvertView.findViewById(R.id.valueTextView));
					tempConvertView.setTag(viewHolder);
				}

				final ViewHolder viewHolder = (ViewHolder) tempConvertView.getTag();
				viewHolder.getLeftTextView().setText(data.getLabel());
				viewHolder.getRightTextView().setText(data.getText());

				retVal = tempConvertView;
			} else if (data.getType().equals(ListDataType.TOTAL)) {
				View tempConvertView = convertView;
				if (tempConvertView == null) {
					// TOTAL rows use the wear_tear total layout under the same flags and otherwise
					// reuse the INFO key/value layout.
					if (getTurnInContext().getConfigurationManager().isGMF() || getTurnInContext().getConfigurationManager().isGMFCanada()) {
						tempConvertView = layoutInflater.inflate(R.layout.wear_tear_total_holder_view_layout, null);
					} else {
						tempConvertView = layoutInflater.inflate(R.layout.info_holder_view_layout, null);
					}
					ViewHolder viewHolder = new ViewHolder((TextView) tempConvertView.findViewById(R.id.keyTextView), (TextView) tempConvertView.findViewById(R.id.valueTextView));
					tempConvertView.setTag(viewHolder);
				}

				final ViewHolder viewHolder = (ViewHolder) tempConvertView.getTag();
				viewHolder.getLeftTextView().setText(data.getLabel());
				viewHolder.getRightTextView().setText(data.getText());

				retVal = tempConvertView;
			}

			return retVal;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.conditionReport = (ConditionReport) getTurnInContext().getPassThroughObject();
		// A missing pass-through object shows the error and returns before setContentView, so no
		// list or analytics call follows.
		if (this.conditionReport == null) {
			displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));
			return;
		}

		// The layout must be set before findViewById can find R.id.listView.
		setContentView(R.layout.condition_report_activity_layout);

		// Goes through the overridable hooks, so a subclass's damage grouping and total row take
		// effect here.
		this.data = buildListData(conditionReport);

		final ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ConditionReportAdapter(data, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)));

		getEventLoggingManager().logEvent(EventNames.CONDITION_REPORT_SCREEN.getName());

		// The page view is tracked only when isGMF() is true; isGMFCanada() alone does not trigger
		// it.
		if (getConfigurationManager().isGMF()) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("screenName", "Condition Report");

			MobileCore.trackState("gmfdsapp.pageView", data);
		}
	}

	/**
	 * Rows are added in display order. For example, a report with two damages in this base class
	 * gives 9 fixed rows, 2 damage headers, 4 rows per damage and 1 total: 20 rows in all.
	 */
	protected List<ListData> buildListData(ConditionReport conditionReport) {
		final List<ListData> data = new ArrayList<ListData>(INITIAL_DATA_SIZE);
		data.add(new ListData(null, getString(R.string.conditionReport), ListDataType.TITLE));
		data.add(new ListData(getString(R.string.inspectionCompany), conditionReport.getCompany().getName(), ListDataType.INFO));
		data.add(new ListData(getString(R.string.inspectionDate), conditionReport.getDate(), ListDataType.INFO));
		// convertBoolean turns a null flag into an empty value cell rather than Yes or No.
		data.add(new ListData(getString(R.string.frameDamage), convertBoolean(conditionReport.hasFrameDamage()), ListDataType.INFO));
		data.add(new ListData(getString(R.string.smokedIn), convertBoolean(conditionReport.wasSmokedIn()), ListDataType.INFO));
		data.add(new ListData(getString(R.string.wasTestDriven), convertBoolean(conditionReport.wasTestDriven()), ListDataType.INFO));
		data.add(new ListData(getString(R.string.hasPriorPaintWork), convertBoolean(conditionReport.hasPriorPaintWork()), ListDataType.INFO));
		data.add(new ListData(getString(R.string.inspectionComments), conditionReport.getComments(), ListDataType.INFO));
		data.add(new ListData(null, getString(R.string.conditionReportDisclaimer), ListDataType.TEXT));
		// Null damages skip the damage headers and the damage rows entirely. An empty list still
		// adds the two header rows, with no damage rows under them.
		if (conditionReport.getDamages() != null) {
			data.add(new ListData(null, getString(R.string.damages), ListDataType.TITLE));
			data.add(new ListData(null, getString(R.string.conditionDamagesOverview), ListDataType.TEXT));
			buildListDamageData(conditionReport, data);
		}
		// The total row is always last, even when the report has no damages.
		buildListTotal(conditionReport, data);

		return data;
	}


	/**
	 * The base version lists every damage in report order, with no grouping.
	 */
	protected void buildListDamageData(ConditionReport conditionReport,
			List<ListData> data) {
		for (final Damage damage : conditionReport.getDamages()) {
			addDamage(data, damage);
		}
	}

	protected void buildListTotal(ConditionReport conditionReport,
			List<ListData> data) {
		data.add(new ListData(getString(R.string.total), conditionReport.getEstimatedRepairCostTotalFormatted(), ListDataType.TOTAL));
	}


	/**
	 * Adds four rows per damage: an area-name title, then the type, description and estimate as
	 * key/value rows.
	 */
	protected void addDamage(List<ListData> data, Damage damage) {
		data.add(new ListData(null, damage.getDamageAreaName(), ListDataType.TITLE));
		data.add(new ListData(getString(R.string.type), damage.getDamageTypeName(), ListDataType.INFO));
		data.add(new ListData(getString(R.string.description), damage.getDescription(), ListDataType.INFO));
		data.add(new ListData(getString(R.string.estimate), damage.getEstimatedRepairCostFormatted(), ListDataType.INFO));
	}

	/**
	 * Requires getDamages() to be non-null. It adds to the current counters instead of resetting
	 * them, so each call adds to earlier counts.
	 */
	protected void countChargeables(final ConditionReport conditionReport) {
		for (final Damage damage : conditionReport.getDamages()) {
			if (damage.isDamageChargeable()) {
				numberOfChargeableYes ++;
			} else {
				numberOfChargeableNo ++;
			}
		}
	}

	/**
	 * Translates the boolean value to Yes or No.
	 *
	 * @return Yes or No result, or an empty string for null
	 */
	protected String convertBoolean(final Boolean value) {
		final String retVal;
		if (value == null) {
			retVal = "";
		} else {
			retVal = getString((value) ? R.string.yes : R.string.no);
		}
		return retVal;
	}

}

/*
 * Shows a question group as a one-group expandable list whose header toggles the group open and
 * closed, resizing the list view to fit. The list view gets a fixed height that the holder
 * computes itself: the header height when collapsed, or the header plus every measured child row
 * when expanded. After each toggle the style is applied again and the arrow icon is swapped.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrafen.R;
import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.checklist.questions.QuestionGroup;
import com.alrafen.utils.LookAndFeel;
import com.alrafen.utils.Utils;

public class ExpandableGroupHolder extends BaseViewHolder {
  /**
   * Header height in dp, converted to pixels with the density scale wherever it is used.
   */
  private static final int EXPANDABLE_HOLDER_HEIGHT = 50;
  private ExpandableListView expandableListView;
  private ExpandableListAdapter expandableListAdapter;
  private LinearLayout borderReceiverView;
  private AdditionalAttributes additionalAttributes;

  public ExpandableGroupHolder(final QuestionGroup questionGroup, View view,
                               final LayoutInflater layoutInflater, final float densityScale) {
    super(view);
    expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
    borderReceiverView = (LinearLayout) view.findViewById(R.id.borderReceiverView);

    expandableListView.setGroupIndicator(null);
    expandableListView.setDividerHeight(0);
    expandableListAdapter = new ExpandableQuestionGroupAdapter(questionGroup, layoutInflater, densityScale);
    expandableListView.setAdapter(expandableListAdapter);
    additionalAttributes = questionGroup.getAdditionalAttributes();

    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        ImageView arrowIndicator = (ImageView) view.findViewById(R.id.expandable_group_indicator);
        if (expandableListView.isGroupExpanded(i)) {
          expandableListView.collapseGroup(i);
          arrowIndicator.setScaleType(ImageView.ScaleType.FIT_START);
          setExpandableViewHeight(true, densityScale);
          LookAndFeel.setStyle(ExpandableGroupHolder.this, densityScale);
          arrowIndicator.setImageResource(R.drawable.special_arrow_right_filled);
        } else {
          // Expanding first matters: expandableListViewHeight sums child heights only while group
          // 0 is expanded, so measuring before this call would yield just the header height.
          expandableListView.expandGroup(i);
          arrowIndicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
          setExpandableViewHeight(false, densityScale);
          LookAndFeel.setStyle(ExpandableGroupHolder.this, densityScale);
          arrowIndicator.setImageResource(R.drawable.special_arrow_down_filled);
        }
        return true;
      }
    });

    // Starts at the collapsed height, matching the list's initial state.
    setExpandableViewHeight(true, densityScale);
    LookAndFeel.setStyle(this, densityScale);
  }

  public LinearLayout getBorderReceiverView() {
    return borderReceiverView;
  }

  public AdditionalAttributes getAdditionalAttributes() {
    return additionalAttributes;
  }

  private void setExpandableViewHeight(boolean shouldCollapse, float densityScale) {
    int height  = shouldCollapse ? defaultHeight(densityScale) : expandableListViewHeight(densityScale);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    expandableListView.setLayoutParams(params);
  }

  /**
   * Builds each child row anew from the adapter and measures it at up to the screen width with
   * unbounded height. For example, two rows measuring 40 px and 60 px under a 100 px header give
   * 200 px.
   */
  private int expandableListViewHeight(float densityScale) {
    int listViewHeight = 0;

    listViewHeight += defaultHeight(densityScale);

    if (expandableListView.isGroupExpanded(0)) {
      for (int i = 0; i < expandableListAdapter.getChildrenCount(0); i++) {
        View listItem = expandableListAdapter.getChildView(0, i, false, null, expandableListView);
        listItem.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        listItem.measure(View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        listViewHeight += listItem.getMeasuredHeight();
      }
    }

    return listViewHeight;
  }

  private int defaultHeight(float densityScale) {
    return Utils.dpsToPixels(EXPANDABLE_HOLDER_HEIGHT, densityScale);
  }
}

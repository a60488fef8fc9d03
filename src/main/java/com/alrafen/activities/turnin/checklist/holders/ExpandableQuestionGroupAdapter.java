/*
 * Adapts one QuestionGroup to an expandable list with exactly one group, whose children are the
 * group's questions. Child rows for text and info questions come from their holders' views, and
 * any other question type gets a plain item layout. Rows are tagged with their question, so a
 * recycled row is reused only for the same question object.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.model.checklist.questions.InfoQuestion;
import com.alrafen.model.checklist.questions.QuestionGroup;
import com.alrafen.model.checklist.questions.TextQuestion;
import com.alrafen.model.checklist.questions.base.BaseQuestion;

public class ExpandableQuestionGroupAdapter extends BaseExpandableListAdapter {

  private LayoutInflater layoutInflater;
  private QuestionGroup questionGroup;
  private float displayDensity;

  public ExpandableQuestionGroupAdapter(
      QuestionGroup questionGroup, LayoutInflater layoutInflater, float displayDensity) {
    this.layoutInflater = layoutInflater;
    this.questionGroup = questionGroup;
    this.displayDensity = displayDensity;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    // groupPosition is ignored because there is one group; childPosition indexes the question list
    // directly.
    return questionGroup.getQuestions().get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public View getChildView(
      int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    BaseQuestion question = (BaseQuestion) getChild(groupPosition, childPosition);

    // A recycled row is kept only when it already shows this question; else the row is built anew.
    if (convertView == null || convertView.getTag() != question) {
      // The holder is not kept; only its view is returned, tagged with the question.
      BaseQuestionHolder holder = null;
      if (question instanceof TextQuestion) {
        holder =
            new TextQuestionHolder(
                (TextQuestion) question,
                layoutInflater.inflate(R.layout.expandable_text_group_view_special_layout, null),
                displayDensity);
      } else if (question instanceof InfoQuestion) {
        holder =
            new InfoQuestionHolder(
                (InfoQuestion) question,
                layoutInflater.inflate(R.layout.expandable_info_group_view_special_layout, null),
                displayDensity);
      }

      if (holder != null) {
        convertView = holder.getView();
      } else {
        convertView = layoutInflater.inflate(R.layout.expandable_list_item_special_layout, null);
      }
      convertView.setTag(question);
    }

    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return questionGroup.getQuestions().size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return questionGroup;
  }

  @Override
  public int getGroupCount() {
    // Always one group, backed by the QuestionGroup itself, so getGroup returns it for any
    // position.
    return 1;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(
      int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.expandable_list_group_special_layout, null);
    }

    TextView groupTextView = (TextView) convertView.findViewById(R.id.expandableListGroupTitle);

    groupTextView.setText(questionGroup.getTitle());

    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    // Ids are plain positions, not tied to questions, so they are reported as unstable.
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Child rows are not selectable as list items.
    return false;
  }
}

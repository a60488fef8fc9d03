/*
 * Titled list of checklist questions whose display kind comes from the "groupType" entry of its
 * additional attributes. groupType reads that entry, the retail-price, smart-price and expandable
 * checks compare it with fixed strings, and isDisplayedAsOneCell is true when any of them holds.
 * hasRequiredSignature asks each question in turn and stops at the first required signature
 * question.
 */
package com.alrafen.model.checklist.questions;

import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.checklist.questions.base.BaseQuestion;

import java.util.List;

public class QuestionGroup {

    // ============================
    // CONSTANTS
    // ============================
    private static final String GROUP_TYPE = "groupType";

    /**
     * Compared with String.equals, so matching is exact and case-sensitive; "collapsible" in lower
     * case would make isExpandable false.
     */
    private static final String GROUP_TYPE_ALLY_RETAIL_PRICE = "ALLY_RETAIL_PRICE";
    private static final String GROUP_TYPE_ALLY_SMART_PRICE = "ALLY_SMART_PRICE";
    private static final String GROUP_TYPE_EXPANDABLE = "COLLAPSIBLE";

    // ============
    // FIELDS
    // ============
    private String title;
    private List<BaseQuestion> questions;
    /**
     * While this is null, groupType returns null and every group-type check returns false.
     */
    private AdditionalAttributes additionalAttributes = null;

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the questions
     */
    public List<BaseQuestion> getQuestions() {
        return questions;
    }

    /**
     * @param questions
     *            the questions to set
     */
    public void setQuestions(List<BaseQuestion> questions) {
        this.questions = questions;
    }

    /**
     * @return the additionalAttributes
     */
    public AdditionalAttributes getAdditionalAttributes() {
        return additionalAttributes;
    }

    /**
     * @param additionalAttributes
     *            the additionalAttributes to set
     */
    public void setAdditionalAttributes(AdditionalAttributes additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }
    
	// ====================
	// BUSINESS METHODS
	// ====================

	public boolean hasRequiredSignature() {
		// The questions list must be set before this call, since the loop reads it directly; an
		// empty list returns false.
		for (BaseQuestion question : questions) {
			if (question.hasRequiredSignature()) {
				return true;
			}
		}
		return false;
	}

    // =======
    // TO-STRING
    // ======

    @Override
    public String toString() {
        return QuestionGroup.class.getSimpleName() + " [title=" + title + ", questions=" + questions + ", additionalAttributes=" + additionalAttributes + "]";
    }

    public boolean isRetailPriceGroup(){
        return GROUP_TYPE_ALLY_RETAIL_PRICE.equals(groupType());
    }

    public boolean isSmartPriceGroup(){
        return GROUP_TYPE_ALLY_SMART_PRICE.equals(groupType());
    }

    public boolean isExpandable(){
        return GROUP_TYPE_EXPANDABLE.equals(groupType());
    }

    public String groupType(){
        // The constant is the receiver of each equals call above, so a null result here simply
        // compares unequal instead of throwing.
        return additionalAttributes != null ? additionalAttributes.getAttribute(GROUP_TYPE) : null;
    }

    /**
     * Determines if this group is displayed as a single cell.
     * @return <code>true</code> for expandable, smart price and retail price groups
     */
    public boolean isDisplayedAsOneCell() {
        return isExpandable() || isSmartPriceGroup() || isRetailPriceGroup();
    }
}

/*
 * Builds checklist questions from JSON in the shape a server would send, and inflates their
 * holders through the app's view holder factory. The tests then check preset answers, comment
 * follow-ups, row recycling in the collapsible adapter and the bordered info style. group() must
 * run before holder() or the adapter. It starts a process for the brand, initializes TurnInContext
 * and sets the themed inflater that both of them use.
 */
package com.alrafen.activities.turnin.checklist.holders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alrafen.AppRunner;
import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;
import com.alrafen.model.checklist.questions.QuestionGroup;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Checklist questions as a server might send them, built and shown as a checklist screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionHoldersTest {

    private LayoutInflater inflater;

    private QuestionGroup group(int privateLabelId, String questions) throws Exception {
        // The questions are wrapped in a single group titled Lessee, and that group is returned.
        AppRunner.newProcess(privateLabelId);
        TurnInContext.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The inflater is themed with AppTheme and kept in a field for holder() and the adapter
        // test.
        inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        return TurnInContext.getInstance().getBuilderFactory().createQuestionGroupBuilder()
                .buildQuestionGroup(new JSONArray("[{\"title\": \"Lessee\", \"questions\": " + questions + "}]")).get(0);
    }

    private BaseQuestionHolder holder(QuestionGroup group, int index) {
        // The last argument, 1f, is passed the same way to the adapter in the recycling test.
        return TurnInContext.getInstance().getViewHolderFactory().createQuestionHolder(group.getQuestions().get(index), inflater, 1f);
    }

    @Test
    public void presetAnswerWithoutMaximumCanBeLengthened() throws Exception {
        QuestionGroup group = group(1, "[{\"id\": 7, \"questionType\": \"ALPHANUMERIC\", \"question\": \"Dealer contact\","
                + " \"acceptableAnswers\": {\"defaultValue\": \"Jo Smith\"}}]");
        EditText value = holder(group, 0).getView().findViewById(R.id.valueEditText);

        // With no maximum length set, appended text is kept in full.
        assertEquals("Jo Smith", value.getText().toString());
        value.append(", sales manager");
        assertEquals("Jo Smith, sales manager", value.getText().toString());
    }

    @Test
    public void presetChoiceShowsAndAnswersItsComment() throws Exception {
        QuestionGroup group = group(1, "[{\"id\": 8, \"questionType\": \"MULTIPLE_SINGLE_SELECT\", \"question\": \"Tires\","
                + " \"acceptableAnswers\": {\"choices\": [{\"id\": \"ok\", \"value\": \"Good\"},"
                + " {\"id\": \"worn\", \"value\": \"Worn\", \"defaultChoice\": true, \"additionalCommentsQuestionId\": 9}]}}]");
        BaseQuestionHolder holder = holder(group, 0);
        RadioGroup choices = holder.getView().findViewById(R.id.choicesRadioGroup);
        // The comment field sits after the two choices in the radio group, at index 2.
        EditText comment = (EditText) choices.getChildAt(2);

        // The preset choice, Worn, links question 9, so its comment field shows without any tap.
        assertEquals(View.VISIBLE, comment.getVisibility());
        comment.setText("Front left below 3 mm");
        // Two answers come back: first the choice's id, then the comment under its own question
        // id, 9.
        List<QuestionAnswer> answers = holder.getAnswers();
        assertEquals(2, answers.size());
        assertEquals("worn", answers.get(0).getAnswer());
        assertEquals(9, answers.get(1).getQuestionId());
        assertEquals("Front left below 3 mm", answers.get(1).getAnswer());
    }

    @Test
    public void recycledRowOfACollapsibleGroupShowsItsOwnQuestion() throws Exception {
        QuestionGroup group = group(2, "[{\"id\": 1, \"questionType\": \"INFO\", \"key\": \"Lessee\", \"value\": \"Jo Smith\"},"
                + " {\"id\": 2, \"questionType\": \"INFO\", \"key\": \"Odometer\", \"value\": \"41,000\"}]");
        ExpandableQuestionGroupAdapter adapter = new ExpandableQuestionGroupAdapter(group, inflater, 1f);
        // The first row is made with no view to reuse; the second call reuses that row as
        // convertView.
        View first = adapter.getChildView(0, 0, false, null, null);

        View second = adapter.getChildView(0, 1, true, first, null);
        // The reused view must show the second question instead of keeping the first one's text.
        assertTrue(AppRunner.texts(second).toString(), AppRunner.texts(second).contains("Odometer"));
        // Passing the row back for position 0 returns that same view object.
        assertEquals(first, adapter.getChildView(0, 0, false, first, null));
    }

    @Test
    public void allyBorderIsDrawnInTheBorderColour() throws Exception {
        // An info question under brand 2 that carries the styleBorder attribute.
        QuestionGroup group = group(2, "[{\"id\": 1, \"questionType\": \"INFO\", \"key\": \"Lessee\", \"value\": \"Jo Smith\","
                + " \"additionalAttrs\": [{\"name\": \"styleBorder\", \"value\": \"1\"}]}]");
        LinearLayout border = ((InfoQuestionHolder) holder(group, 0)).getBorderReceiverView();

        GradientDrawable box = (GradientDrawable) border.getBackground();
        // The border is a GradientDrawable background whose stroke uses styleBorderColor.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.styleBorderColor), shadowOf(box).getStrokeColor());
    }
}

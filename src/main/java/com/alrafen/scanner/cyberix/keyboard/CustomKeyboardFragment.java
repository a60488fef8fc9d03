/*
 * Shows a manual entry screen: a text field fed by the custom keyboard, plus OK and Cancel buttons
 * that report to an optional listener. onCreateView inflates the layout, hides the system soft
 * keyboard, sets up the field and buttons, then builds a CustomKeyboard on the layout's keyboard
 * view and binds it to the field. The field reference is shared by the touch handler, the text
 * watcher and the OK handler, so all of them act on the view created here. Set the listener with
 * setKeyboardViewListener; while it is null, button clicks do nothing.
 */
package com.alrafen.scanner.cyberix.keyboard;

import android.app.Fragment;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.alrafen.R;

public class CustomKeyboardFragment extends Fragment
{
	// Public Constants
	public static final int BACKGROUND_COLOUR = Color.argb(255, 40, 40, 40);
	public static final String CUSTOM_KEYBOARD_FRAGMENT_TAG = "CustomKeyboardFragment";

	// Private Variables
	private EditText editText;
	private Button cancelButton;
	private Button okButton;

	private KeyboardViewListener keyboardViewListener;

	public interface KeyboardViewListener
	{
		public void onKeyboardViewOKClicked(String vin);
		public void onKeyboardViewCancelClicked();
	}

	// Public Methods
	public static CustomKeyboardFragment newInstance()
	{
		CustomKeyboardFragment customKeyboardFragment = new CustomKeyboardFragment();
		return customKeyboardFragment;
	}

	public KeyboardViewListener getKeyboardViewListener()
	{
		return keyboardViewListener;
	}

	public void setKeyboardViewListener(KeyboardViewListener keyboardViewListener)
	{
		this.keyboardViewListener = keyboardViewListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.scanner_keyboard_fragment_layout, container, false);
		// The colour is opaque dark grey (alpha 255, 40 on each channel) and is painted behind the
		// whole inflated layout.
		view.setBackgroundColor(BACKGROUND_COLOUR);

		// Keep the system soft keyboard hidden; input comes from our keyboard view
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Get the views
		editText = (EditText) view.findViewById(R.id.manualEntryEditText);
		cancelButton = (Button) view.findViewById(R.id.cancelButton);
		okButton = (Button) view.findViewById(R.id.okButton);

		KeyboardView keyboardView = (KeyboardView) view.findViewById(R.id.keyboardview);

		// Add listeners for views
		addEditTextListeners();
		addCancelButtonListener();
		addOKButtonListener();

		// Add the keyboard to the view
		CustomKeyboard customKeyboard = new CustomKeyboard(getActivity(), keyboardView);
		// Binding to the same field the OK button reads means keyboard input is exactly what gets
		// reported on OK.
		customKeyboard.addKeyboardViewListener(editText);

		return view;
	}

	public void addEditTextListeners()
	{
		setUpEditText();

		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Detaching the watcher while it runs keeps any change made inside it from calling
				// it again in a loop. It is attached again at the end.
				editText.removeTextChangedListener(this);

				if(s != null)
				{
					s.length();
				}

				editText.addTextChangedListener(this);
			}
		});

		editText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					EditText edittext = (EditText) v;

					// Place the cursor at the touched character
					Layout layout = edittext.getLayout();
					float x = event.getX() + editText.getScrollX();
					int offset = layout.getOffsetForHorizontal(0, x);

					if(offset > 0)
					{
						// Touching past the end of the text puts the cursor at the end. Otherwise
						// the cursor goes one before the offset found, so offset 3 gives cursor 2.
						// At offset 0 the selection is left as it was.
						if(x > layout.getLineMax(0))
						{
							editText.setSelection(offset);
						}
						else
						{
							editText.setSelection(offset - 1);
						}
					}
				}

				// Returning false lets the field still handle the touch itself, so focus and its
				// own touch handling still run.
				return false;
			}
		});
	}

	// Private Methods
	private void setUpEditText()
	{
		int inType = editText.getInputType();
		// OR-ing keeps the field's existing input type bits and only adds the flag that turns off
		// suggestions.
		editText.setInputType(inType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editText.requestFocus();
	}

	private void addOKButtonListener()
	{
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The text is passed as typed, including when it is empty, with no length check
				// here.
				final String vin = editText.getText().toString();

				if(keyboardViewListener != null)
				{
					keyboardViewListener.onKeyboardViewOKClicked(vin);
				}
			}
		});
	}

	private void addCancelButtonListener()
	{
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(keyboardViewListener != null)
				{
					keyboardViewListener.onKeyboardViewCancelClicked();
				}
			}
		});
	}
}

/*
 * Binds a keyboard view to the key layout resource and routes its key presses into one text field.
 * Given a context, the constructor loads the layout into the view. addKeyboardViewListener must
 * then be called with the field. After that, each key either deletes the character before the
 * cursor or, while the cursor is before position 17, inserts its code as a character at the
 * cursor.
 */
package com.alrafen.scanner.cyberix.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.widget.EditText;

import com.alrafen.R;

public class CustomKeyboard
{
	// Private Constants
	private static final int KEY_DEL_CODE = -5;
	/**
	 * Delete arrives as code -5, the value of Android's Keyboard.KEYCODE_DELETE. Typing is
	 * accepted only while the cursor sits before position 17, so with the cursor at 17 a key press
	 * is dropped.
	 */
	private static final int VIN_MAX_LENGTH = 17;

	// Private Variables
	private KeyboardView keyboardView;

	// Constructors
	public CustomKeyboard(Context context, KeyboardView keyboardView)
	{
		this.keyboardView = keyboardView;
		setUpKeyboardView(context);
	}

	// Private Methods
	private void setUpKeyboardView(Context context)
	{
		// Without a context no layout can be loaded, so the view keeps whatever keyboard it
		// already had.
		if(context == null)
		{
			return;
		}

		// Create the Keyboard
		Keyboard keyboard = new Keyboard(context, R.layout.scanner_keyboard_layout);

		// Attach the keyboard to the view
		keyboardView.setKeyboard(keyboard);
		keyboardView.setBackgroundColor(Color.TRANSPARENT);

		// Do not show the preview balloons
		keyboardView.setPreviewEnabled(false);
	}

	public void addKeyboardViewListener(final EditText editText)
	{
		// With a null view or field nothing is wired, so key presses reach no field.
		if(keyboardView != null && editText != null)
		{
			keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener()
			{
				@Override
				public void onPress(int primaryCode)
				{
				}

				@Override
				public void onRelease(int primaryCode)
				{
				}

				@Override
				public void onKey(int primaryCode, int[] keyCodes)
				{
					Editable editable = editText.getText();
					int start = editText.getSelectionStart();

					if(primaryCode == KEY_DEL_CODE)
					{
						// At position 0 there is nothing before the cursor. For cursor 3 in
						// "ABCD", the range 2 to 3 removes "C" and the cursor moves to 2.
						if(editable != null && start > 0)
						{
							editable.delete(start - 1, start);
							editText.setSelection(start - 1);
						}
					}
					else
					{
						if(start < VIN_MAX_LENGTH)
						{
							// The key code is used directly as the character, so a key coded 65
							// types "A". The cursor then moves past the new character.
							char inputChar = (char) primaryCode;

							editable.insert(start, Character.toString(inputChar));
							editText.setSelection(start + 1);
						}
					}
				}

				@Override
				public void onText(CharSequence text)
				{
				}

				@Override
				public void swipeLeft()
				{
				}

				@Override
				public void swipeRight()
				{
				}

				@Override
				public void swipeDown()
				{
				}

				@Override
				public void swipeUp()
				{
				}
			});
		}
	}
}

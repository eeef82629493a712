/*
 * Dialog click handler that, when pressed, sends the EditText's current text to
 * CheatUtils.applyCheatNoContext with a 1 and a result callback that ignores the outcome.
 */
package com.garbelio.webcam;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garbelio.webcam.utils.CheatUtils;

public final class CheatDialogClickListener implements DialogInterface.OnClickListener
{
	public final EditText input;
	
	public CheatDialogClickListener(EditText input)
	{
		this.input = input;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int w)
	{
		CheatUtils.applyCheatNoContext(input.getText().toString(), 1, new CheatResultCallback());
	}		
}

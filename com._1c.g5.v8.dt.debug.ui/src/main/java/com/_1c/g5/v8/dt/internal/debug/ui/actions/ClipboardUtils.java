/*
 * Puts a non-empty string on the system clipboard as plain text through a short-lived SWT
 * clipboard for the shell's display. If the clipboard cannot be set, the user is asked whether to
 * retry, and a yes repeats the whole write. Other SWT errors propagate.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com.google.common.base.Preconditions;

import org.eclipse.debug.internal.ui.actions.ActionMessages;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;

public final class ClipboardUtils
{

	public static final void writeToClipboard(String string, Shell shell)
	{
		Preconditions.checkNotNull(string);
		Preconditions.checkNotNull(shell);
		// An empty string returns before any clipboard is created, so nothing is written and
		// nothing needs disposing.
		if (string.length() == 0)
		{
			return;
		}
		Transfer plainTextTransfer = TextTransfer.getInstance();
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		try
		{
			clipboard.setContents(new String[] { string }, new Transfer[] { plainTextTransfer });
		} catch (SWTError e)
		{
			if (e.code != DND.ERROR_CANNOT_SET_CLIPBOARD)
			{
				throw e;
			}
			if (MessageDialog.openQuestion(shell, ActionMessages.CopyToClipboardActionDelegate_Problem_Copying_to_Clipboard_1,
					ActionMessages.CopyToClipboardActionDelegate_There_was_a_problem_when_accessing_the_system_clipboard__Retry__2))
			{
				writeToClipboard(string, shell);
			}
		} finally
		{
			// Runs for every attempt, including each retry, so every nested call disposes the
			// clipboard it created.
			clipboard.dispose();
		}
	}

	private ClipboardUtils()
	{
	}
}

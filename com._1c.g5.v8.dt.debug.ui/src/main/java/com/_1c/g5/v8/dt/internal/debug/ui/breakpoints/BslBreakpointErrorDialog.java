/*
 * Shows a BSL runtime error in a JFace error dialog. The main message is the reason parsed from
 * the first stack-trace line, and the details list holds every line of the presentation. The
 * constructor builds the status from the presentation, and initializeBounds opens the details area
 * at once. The details list gets a Ctrl+C / Ctrl+Insert handler that copies the status tree as
 * indented text. When an analyzer is supplied, an extra button hands it the raw presentation and
 * closes the dialog; close disposes the clipboard made by the last copy.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.stacktraces.analyze.IStacktraceAnalyzer;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

final class BslBreakpointErrorDialog
	extends ErrorDialog
{

	/**
	 * Matches a first line that opens with "{", has digits in parentheses followed by "}:", and
	 * captures the rest after optional spaces as group 1. For example, "{Module(12)}: Division by
	 * zero" yields "Division by zero".
	 */
	private static final Pattern MATCHER = Pattern.compile("^[\\{].+\\(\\d+\\)\\}\\:\\s*(.*)"); //$NON-NLS-1$

	/**
	 * Only buttonPressed recognizes this id; every other id goes to the standard handling.
	 */
	private static final int ANALYZE_BUTTON_ID = 22;

	private static final String NESTING_INDENT = "  "; //$NON-NLS-1$

	/**
	 * Replaced by IStatus.ERROR in the constructor; populateCopyBuffer omits any status that does
	 * not match it, along with that status's children.
	 */
	private int displayMask = 65535;

	private List list;

	private Clipboard clipboard;

	private IStatus status;

	private final IStacktraceAnalyzer stacktraceAnalyzer;

	private final String presentation;

	/**
	 * @param parentShell Parent.
	 * @param moduleName Module name.
	 * @param presentation Stack trace presentation.
	 * @param stacktraceAnalyzer Stack analyzer service.
	 */
	public BslBreakpointErrorDialog(Shell parentShell, String moduleName, String presentation,
			IStacktraceAnalyzer stacktraceAnalyzer)
	{
		super(parentShell, Messages.BslBreakpointManager_Error,
				MessageFormat.format(Messages.BslBreakpointManager_Error_occurred_in_bsl_module__0, moduleName),
				getStatus(presentation), IStatus.ERROR);
		this.stacktraceAnalyzer = stacktraceAnalyzer;
		this.presentation = presentation;
		this.displayMask = IStatus.ERROR;
		// Builds a second, equal status tree because the one passed to the super constructor is
		// not kept by this class; copying walks this copy.
		this.status = getStatus(presentation);
	}

	@Override
	public boolean close()
	{
		if (clipboard != null)
		{
			clipboard.dispose();
		}
		return super.close();
	}

	@Override
	protected void buttonPressed(int id)
	{
		if (id == ANALYZE_BUTTON_ID)
		{
			// The button exists only when the analyzer is non-null, so no null check is needed
			// here; the analyzer gets the whole presentation and null for the other two arguments.
			stacktraceAnalyzer.analyze(presentation, null, null);
			close();
		}
		else
		{
			super.buttonPressed(id);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		if (stacktraceAnalyzer != null)
		{
			createButton(parent, ANALYZE_BUTTON_ID,
					Messages.BslBreakpointErrorDialog_Error_dialog_analyze_button_name, false);
		}
	}

	@Override
	protected void initializeBounds()
	{
		super.initializeBounds();
		// Opens the details list as soon as the dialog is sized, so the stack-trace lines are
		// visible without pressing the details button.
		showDetailsArea();
	}

	@Override
	protected List createDropDownList(Composite parent)
	{
		list = super.createDropDownList(parent);
		list.addListener(SWT.KeyDown, e -> {
			// Ctrl+C and Ctrl+Insert both copy; all other keys pass through unchanged.
			if ((e.stateMask & SWT.CTRL) == SWT.CTRL
					&& (e.keyCode == 'c' || e.keyCode == SWT.INSERT))
			{
				copyToClipboard();
			}
		});
		return list;
	}

	/**
	 * Parse error message to split reason.
	 * @param firstLine First Line of Stack trace.
	 * @return Reason
	 */
	private static String getReason(String firstLine)
	{
		Matcher matcher = MATCHER.matcher(firstLine);
		if (matcher.matches() && matcher.groupCount() == 1)
		{
			return matcher.group(1);
		}

		return firstLine;
	}

	private static IStatus getStatus(String presentation)
	{
		// Splits on the platform line separator, so text using other line endings stays one
		// element; an empty presentation still gives one empty line, so index 0 exists.
		String[] presentationLines = presentation.split(System.lineSeparator());
		String reason = getReason(presentationLines[0]);
		MultiStatus status = new MultiStatus(DebugUiPlugin.PLUGIN_ID, 0, reason, null);
		// The reason line is also added as the first child, so it appears both as the message and
		// as the first detail.
		Arrays.stream(presentationLines)
				.forEach(line -> status.add(new Status(IStatus.ERROR, DebugUiPlugin.PLUGIN_ID, line)));
		return status;
	}

	private void copyToClipboard()
	{
		// Disposes the previous clipboard so only one is held at a time and close frees the last.
		if (clipboard != null)
		{
			clipboard.dispose();
		}

		StringBuilder statusBuffer = new StringBuilder();
		populateCopyBuffer(status, statusBuffer, 0);

		clipboard = new Clipboard(list.getDisplay());
		clipboard.setContents(new Object[] { statusBuffer.toString() },
				new Transfer[] { TextTransfer.getInstance() });
	}

	/**
	 * Depth first: writes the status message indented two spaces per level, then either a
	 * CoreException's status one level deeper or another exception's message at the same level,
	 * then each child one level deeper. For the tree built here, the reason is unindented and each
	 * line follows with two spaces.
	 */
	private void populateCopyBuffer(IStatus buildingStatus, StringBuilder buffer, int nesting)
	{
		if (!buildingStatus.matches(displayMask))
		{
			return;
		}

		for (int i = 0; i < nesting; i++)
		{
			buffer.append(NESTING_INDENT);
		}

		buffer.append(buildingStatus.getMessage());
		buffer.append("\n"); //$NON-NLS-1$

		Throwable t = buildingStatus.getException();
		if (t instanceof CoreException)
		{
			CoreException ce = (CoreException)t;
			populateCopyBuffer(ce.getStatus(), buffer, nesting + 1);
		}
		else if (t != null)
		{
			for (int i = 0; i < nesting; i++)
			{
				buffer.append(NESTING_INDENT);
			}
			String message = t.getLocalizedMessage();
			if (message == null)
			{
				message = t.toString();
			}
			buffer.append(message);
			buffer.append("\n"); //$NON-NLS-1$
		}

		IStatus[] children = buildingStatus.getChildren();
		for (IStatus element : children)
		{
			populateCopyBuffer(element, buffer, nesting + 1);
		}
	}
}

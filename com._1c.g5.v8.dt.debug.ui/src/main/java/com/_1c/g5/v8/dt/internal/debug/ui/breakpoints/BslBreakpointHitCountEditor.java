/*
 * Edits the hit count of a BSL line breakpoint through a check box that enables a numeric text
 * field. createControl must run before setInput, because setInput writes into the widgets it
 * creates. setInput loads the count, treating values of zero or less as no count, and clears the
 * dirty flag. The listeners mark the editor dirty when the box is toggled or the text differs from
 * the stored count. doSave writes -1 when the box is clear, or the parsed number when it is
 * positive.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Hit count editor.
 */
public class BslBreakpointHitCountEditor
	extends AbstractBreakpointEditor
{

	/**
	 * Width hint, in pixels, for the count field.
	 */
	private static final int DEFAULT_TEXT_SIZE = 100;

	private Button enablementButton;

	private Text hitCountText;

	private IBslLineBreakpoint breakpoint;

	@Override
	public Control createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);

		enablementButton = new Button(composite, SWT.CHECK);
		enablementButton.setText(Messages.BslBreakpointHitCountEditor_Hit_count);
		hitCountText = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults()
				.hint(DEFAULT_TEXT_SIZE, SWT.DEFAULT)
				.applyTo(hitCountText);

		enablementButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent event)
			{
				boolean enabled = ((Button)event.getSource()).getSelection();
				setEnabled(enabled);
				if (enabled)
				{
					hitCountText.setFocus();
				}
			}
		});

		hitCountText.addModifyListener(event -> {
			try
			{
				// Dirty when the text differs from the stored count, except that empty text with a
				// stored -1 counts as unchanged. For example: stored -1 with "" is clean; stored 3
				// with "3" is clean; stored 3 with "" is dirty.
				boolean hitCountChanged = !hitCountText.getText()
						.equals(Integer.valueOf(breakpoint.getHitCount())
								.toString())
						&& (!hitCountText.getText()
								.equals("") //$NON-NLS-1$
								|| breakpoint.getHitCount() != -1);
				setDirty(hitCountChanged);
			}
			catch (CoreException e)
			{
				DebugUiPlugin.log(e);
			}
		});

		hitCountText.addVerifyListener(event -> {
			String newValue = ""; //$NON-NLS-1$
			try
			{
				StringBuilder builder = new StringBuilder(hitCountText.getText());
				// Rebuilds the text as it would read after the edit, and accepts it only if it is
				// empty or parses to a non-negative int. "-5" and "12a" are refused, and so is a
				// number too large for int, which throws.
				newValue = builder.replace(event.start, event.end, event.text)
						.toString();
				if (newValue.isEmpty())
				{
					event.doit = true;
				}
				else if (Integer.parseInt(newValue) < 0)
				{
					event.doit = false;
				}
			}
			catch (NumberFormatException e)
			{
				event.doit = false;
				// When the refused result is at most one character, such as "-" typed into an
				// empty field, the field is set to "1". That value passes this listener on its own
				// verify event.
				if (newValue.length() <= 1)
				{
					hitCountText.setText(String.valueOf(1));
				}
			}
		});

		return composite;
	}

	@Override
	public void dispose()
	{
		enablementButton = null;
		hitCountText = null;
		super.dispose();
	}

	@Override
	public boolean setFocus()
	{
		return hitCountText.setFocus();
	}

	@Override
	public void doSave()
		throws CoreException
	{
		// Nothing is saved until setInput has supplied a breakpoint with a marker.
		if (breakpoint == null || breakpoint.getMarker() == null)
		{
			return;
		}

		if (isDirty())
		{
			boolean hasHitCount = enablementButton.getSelection();
			if (!hasHitCount)
			{
				breakpoint.setHitCount(-1);
				setDirty(false);
			}
			else
			{
				try
				{
					int hitCount = Integer.parseInt(hitCountText.getText());
					// Zero or unparsable text leaves both the breakpoint and the dirty flag
					// unchanged.
					if (hitCount > 0)
					{
						breakpoint.setHitCount(hitCount);
						setDirty(false);
					}
				}
				catch (NumberFormatException e)
				{
					// do nothing
				}
			}
		}

	}

	@Override
	public void setInput(IBslBreakpoint breakpoint)
		throws CoreException
	{
		if (breakpoint instanceof IBslLineBreakpoint)
		{
			IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)breakpoint;
			this.breakpoint = lineBreakpoint;
			int hitCount = lineBreakpoint.getHitCount();
			// Zero or a negative count (-1 is written for none) shows an unchecked box and empty
			// text.
			boolean hasHitCount = lineBreakpoint.getHitCount() > 0;
			enablementButton.setSelection(hasHitCount);
			setEnabled(hasHitCount);
			if (hasHitCount)
			{
				hitCountText.setText(Integer.valueOf(hitCount)
						.toString());
			}
			else
			{
				hitCountText.setText(""); //$NON-NLS-1$
			}
			// Clears the dirty state set during loading by setEnabled and the modify listener.
			setDirty(false);
		}
	}

	private void setEnabled(boolean enabled)
	{
		hitCountText.setEnabled(enabled);
		// Any toggle marks the editor dirty, even when setInput is the caller.
		setDirty(true);
	}

}

/*
 * Error dialog for a failed conditional breakpoint, with a fixed title, an error-severity display
 * mask and a button bar of Edit condition (the default) and Cancel.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Error dialog shown to user when an error occurs with a conditional breakpoint, offering to edit the condition.
 *
 */
public class BslConditionalBreakpointErrorDialog
    extends ErrorDialog
{

    /** The edit button identifier. */
    private static final int EDIT_BUTTON = IDialogConstants.OK_ID;

    public BslConditionalBreakpointErrorDialog(Shell parentShell,
        String message,
        IStatus status)
    {
        // IStatus.ERROR as the display mask limits which status entries the dialog shows to error
        // severity.
        super(parentShell,
            Messages.BslConditionalBreakpointErrorDialog_Conditional_breakpoint_error,
            message,
            status,
            IStatus.ERROR);
    }

    /*
     * @see org.eclipse.jface.dialogs.ErrorDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Edit reuses OK_ID, so choosing it makes open() return OK, which lets callers tell
        // editing apart from cancelling. Because super is not called, only these two buttons
        // appear.
        createButton(parent,
            EDIT_BUTTON,
            Messages.BslConditionalBreakpointErrorDialog_Edit_condition,
            true);
        createButton(parent,
            IDialogConstants.CANCEL_ID,
            IDialogConstants.CANCEL_LABEL,
            false);
    }

}

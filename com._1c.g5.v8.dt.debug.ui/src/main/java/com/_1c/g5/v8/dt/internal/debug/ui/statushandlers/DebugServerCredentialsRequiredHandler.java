/*
 * Answers a debug core request for connection credentials by prompting on the UI thread. Status
 * code 2002 gets a password-only input dialog; 2003 gets the full user-and-password dialog. The
 * source object is cast to the server URL string. syncExec blocks the caller until the dialog
 * closes, and the result is a password String, a DebugCredentials, or null on cancel or when there
 * is no display.
 */
package com._1c.g5.v8.dt.internal.debug.ui.statushandlers;

import com._1c.g5.v8.dt.debug.core.DebugCredentials;
import com.google.common.base.Strings;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for getting credentials for connection to debug server.
 */
public class DebugServerCredentialsRequiredHandler
    implements IStatusHandler
{
    @Override
    public Object handleStatus(IStatus status, Object source)
        throws CoreException
    {
        Display display = getDisplay();
        // A one-element array lets the lambda run by syncExec pass a value back, because a lambda
        // cannot assign a local variable.
        Object[] result = new Object[1];

        if (display != null)
        {
            int code = status.getCode();
            switch (code)
            {
            // debug server requires a password
            case 2002:
                display.syncExec(() -> result[0] = requestPassword(display, (String)source));
                break;
            // debug server requires a user name and a password
            case 2003:
                display.syncExec(() -> result[0] = requestFullCredentials(display, (String)source));
                break;
            // Any other code fails with an AssertionError, and only when a display exists.
            default:
                throw new AssertionError("Unexpected status code: " + code); //$NON-NLS-1$
            }
        }

        return result[0];
    }

    private String requestPassword(Display display, String debugServerUrl)
    {
        // The validator returns an error message for null or empty text, which disables OK; the
        // field starts as "".
        InputDialog dialog = new InputDialog(
            display.getActiveShell(),
            Messages.DebugServerCredentialsRequiredHandler_Information,
            MessageFormat.format(
                Messages.DebugServerCredentialsRequiredHandler_Target_debug_server__0__requires_credentials,
                debugServerUrl),
            "", //$NON-NLS-1$
            newText -> Strings.isNullOrEmpty(newText) ? Messages.DebugServerCredentialsRequiredHandler_Password_cannot_be_empty : null)
        {
            @Override
            protected int getInputTextStyle()
            {
                // Adds SWT.PASSWORD to the inherited style to hide the typed password.
                return super.getInputTextStyle() | SWT.PASSWORD;
            }
        };

        // getValue still holds the entered text after the dialog closes.
        return (dialog.open() == Window.OK) ? dialog.getValue() : null;
    }

    private DebugCredentials requestFullCredentials(Display display, String debugServerUrl)
    {
        DebugServerCredentialsDialog dialog = new DebugServerCredentialsDialog(display.getActiveShell(), debugServerUrl);
        return (dialog.open() == Window.OK) ? dialog.getResult() : null;
    }

    private Display getDisplay()
    {
        return PlatformUI.getWorkbench().getDisplay();
    }
}

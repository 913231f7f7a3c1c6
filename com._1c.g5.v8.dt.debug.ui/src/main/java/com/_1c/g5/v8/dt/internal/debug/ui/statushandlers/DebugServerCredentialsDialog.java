/*
 * Asks for an infobase user name and password for a debug server and enables OK only when both are
 * non-empty. Modify listeners copy each value into fields as the user types. This keeps them
 * readable after the dialog closes and its widgets are disposed. The caller opens the dialog and
 * reads getResult once open returns OK.
 */
package com._1c.g5.v8.dt.internal.debug.ui.statushandlers;

import com._1c.g5.v8.dt.debug.core.DebugCredentials;
import com.google.common.base.Strings;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for querying debug credentials.
 */
public class DebugServerCredentialsDialog
    extends TrayDialog
{

    private static final String HELP_CONTEXT_ID = "com._1c.g5.v8.dt.debug.ui.debug_credentials_context"; //$NON-NLS-1$

    /**
     * Used only to format the message shown above the fields.
     */
    private final String debugServerUrl;

    /**
     * Both stay null until the user types in the field, so OK starts disabled.
     */
    private String userName;
    private String password;

    public DebugServerCredentialsDialog(Shell parentShell, String debugServerUrl)
    {
        super(parentShell);
        this.debugServerUrl = debugServerUrl;
    }

    /**
     * Builds a new DebugCredentials from the current fields on each call; called without OK, it
     * may carry null or partial values.
     */
    public DebugCredentials getResult()
    {
        return new DebugCredentials(userName, password);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.DebugServerCredentialsDialog_Infobase_user_name_and_password);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, HELP_CONTEXT_ID);
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    @Override
    protected Point getInitialSize()
    {
        // Fixed starting size of 600 by 260; the user can still resize it because isResizable is
        // true.
        return new Point(600, 260);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // OK is the default button, so Enter triggers it, but only while updateButtons keeps it
        // enabled.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The dialog area is a Composite, so the cast holds.
        Composite container = (Composite)super.createDialogArea(parent);
        GridLayoutFactory.swtDefaults().applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

        Label message = new Label(container, SWT.WRAP);
        message.setText(MessageFormat.format(Messages.DebugServerCredentialsDialog_Target_debug_server__0__requires_full_credentials, debugServerUrl));
        // A width hint of 300 gives the wrapping label a preferred width, so a long URL wraps
        // instead of widening the dialog.
        GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).applyTo(message);

        Group credentialsComposite = new Group(container, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(credentialsComposite);
        GridDataFactory.fillDefaults().applyTo(credentialsComposite);

        Label userNameLabel = new Label(credentialsComposite, SWT.NONE);
        userNameLabel.setText(Messages.DebugServerCredentialsDialog_User_name);
        GridDataFactory.fillDefaults().applyTo(userNameLabel);

        Text userNameText = new Text(credentialsComposite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(userNameText);
        // Each keystroke refreshes userName and re-checks whether OK may be enabled.
        userNameText.addModifyListener(e -> {
            userName = userNameText.getText();
            updateButtons();
        });

        Label passwordLabel = new Label(credentialsComposite, SWT.NONE);
        passwordLabel.setText(Messages.DebugServerCredentialsDialog_Password);
        GridDataFactory.fillDefaults().applyTo(passwordLabel);

        // SWT.PASSWORD hides the typed characters.
        Text passwordText = new Text(credentialsComposite, SWT.BORDER | SWT.PASSWORD);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(passwordText);
        passwordText.addModifyListener(e -> {
            password = passwordText.getText();
            updateButtons();
        });

        return container;
    }

    @Override
    protected Control createButtonBar(Composite parent)
    {
        // updateButtons can only run after super.createButtonBar, because getButton(OK) has no
        // button before that.
        Control result = super.createButtonBar(parent);
        updateButtons();
        return result;
    }

    /**
     * Example: user "a" and password "" disable OK; "a" and "b" enable it; whitespace counts as
     * non-empty.
     */
    private void updateButtons()
    {
        Button issueCredentialsButton = getButton(OK);
        issueCredentialsButton.setEnabled(!Strings.isNullOrEmpty(userName) && !Strings.isNullOrEmpty(password));
    }
}

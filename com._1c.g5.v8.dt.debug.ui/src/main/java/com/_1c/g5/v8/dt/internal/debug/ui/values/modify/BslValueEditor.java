package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.actions.IVariableValueEditor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Changes the value of a BSL variable with {@link BslValueEditorDialog}. A typed value is set as it
 * is; an expression, which the string tab also gives, is evaluated by the variable. A value the
 * variable refuses is reported and not set.
 */
public class BslValueEditor
    implements IVariableValueEditor
{
    @Override
    public boolean editVariable(IVariable variable, Shell shell)
    {
        if (!(variable instanceof IBslVariable))
        {
            return false;
        }
        IBslVariable bslVariable = (IBslVariable)variable;
        try
        {
            BslValueEditorDialog dialog = new BslValueEditorDialog(shell, bslVariable);
            if (dialog.open() != Window.OK)
            {
                return true;
            }
            Object result = dialog.getResult();
            boolean isExpression = result instanceof String;
            if (isExpression ? !bslVariable.verifyValue((String)result) : !bslVariable.verifyTypedValue(result))
            {
                MessageDialog.openError(shell, Messages.BslValueEditor_Error_title,
                    NLS.bind(Messages.BslValueEditor_Value__0__not_allowed, result));
            }
            else if (isExpression)
            {
                bslVariable.setValue((String)result);
            }
            else
            {
                bslVariable.setTypedValue(result);
            }
        }
        catch (DebugException e)
        {
            ErrorDialog.openError(shell, Messages.BslValueEditor_Error, Messages.BslValueEditor_Error_occurred,
                e.getStatus());
        }
        return true;
    }

    @Override
    public boolean saveVariable(IVariable variable, String expression, Shell shell)
    {
        // The details pane sets the expression the platform's way.
        return false;
    }
}

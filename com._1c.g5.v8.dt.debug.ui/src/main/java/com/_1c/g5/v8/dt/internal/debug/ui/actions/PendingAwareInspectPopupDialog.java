package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.hover.DebugElementDialog;

import java.util.List;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * A dialog to present inspected expression and its result, but wait
 * pending variables to be resolved beforehand.
 */
@SuppressWarnings("restriction")
public class PendingAwareInspectPopupDialog
    extends DebugElementDialog
{

    /**
     * Expression panel to inspector panel, 75:25. Used when the preference is empty or malformed.
     */
    private static final int[] DEFAULT_SASH_WEIGHTS = new int[] { 75, 25 };

    /**
     * Set to null after persist hands it to the expression manager.
     */
    private IExpression expression;

    /**
     * Create the dialog 
     * 
     * @param shell the shell, cannot be <code>null</code>.
     * @param anchor the point the dialog is anchored to
     * @param commandId the command that triggered this dialog, cannot be <code>null</code>.
     * @param expression expression to be displayed
     */
    public PendingAwareInspectPopupDialog(Shell shell, Point anchor, String commandId, IExpression expression)
    {
        super(shell, anchor, commandId);
        this.expression = expression;
    }

    @Override
    public boolean close()
    {
        // the expression is disposed only if it was not persisted
        if (!wasPersisted())
        {
            // Once persisted, the expression belongs to the expression manager and must not be
            // disposed here.
            expression.dispose();
        }
        // The weights are kept for the next popup, in the format initSashWeights reads.
        int[] weights = getSashWeights();
        DebugUiPlugin.getDefault().getPreferenceStore().setValue(
            "com._1c.g5.v8.dt.debug.ui.inspectPopupSashWeights", weights[0] + ":" + weights[1]); //$NON-NLS-1$ //$NON-NLS-2$
        dispose();
        return super.close();
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
        // The parent gets a filling layout before the base dialog builds its content, so the
        // dialog area grows with the popup.
        Control dialogArea = super.createDialogArea(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(getBackgroundControl());
        initSashWeights();
        // The input is set last, after the sash and layout are in place.
        setInput(expression);
        return dialogArea;
    }

    @Override
    protected String getActionText()
    {
        return Messages.PendingAwareInspectPopupDialog_Action_text;
    }

    /**
     * Persist the dialog. The expression is added to the expression manager and the Expressions view is shown.
     */
    @Override
    protected void persist()
    {
        super.persist();
        // add expression to manager and show the view
        DebugPlugin.getDefault().getExpressionManager().addExpression(expression);
        // Ownership has passed to the manager. close() relies on wasPersisted() and does not touch
        // this field again.
        expression = null;

        IWorkbenchPage page = DebugUiPlugin.getActivePage();
        IViewPart part = page.findView(IDebugUIConstants.ID_EXPRESSION_VIEW);
        if (part == null)
        {
            try
            {
                page.showView(IDebugUIConstants.ID_EXPRESSION_VIEW);
            }
            catch (PartInitException e)
            {
                DebugUiPlugin.log(e);
            }
        }
        else
        {
            page.bringToTop(part);
        }
    }

    @Override
    protected List<Control> getBackgroundColorExclusions()
    {
        List<Control> list = super.getBackgroundColorExclusions();
        // The background control keeps its own color instead of the popup's background.
        list.add(getBackgroundControl());
        return list;
    }

    /**
     * Initializes the sash weights for expression and inspector panels.
     */
    protected void initSashWeights()
    {
        // Expected format is two integers separated by a colon, e.g. "60:40" gives weights 60 and
        // 40. Any other part count or a non-number falls through to the defaults.
        String prefWeights = DebugUiPlugin.getDefault().getPreferenceStore()
            .getString("com._1c.g5.v8.dt.debug.ui.inspectPopupSashWeights"); //$NON-NLS-1$
        if (prefWeights.length() > 0)
        {
            String[] weights = prefWeights.split(":"); //$NON-NLS-1$
            if (weights.length == 2)
            {
                try
                {
                    initSashWeights(Integer.parseInt(weights[0]), Integer.parseInt(weights[1]));
                    return;
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
        initSashWeights(DEFAULT_SASH_WEIGHTS[0], DEFAULT_SASH_WEIGHTS[1]);
    }

}

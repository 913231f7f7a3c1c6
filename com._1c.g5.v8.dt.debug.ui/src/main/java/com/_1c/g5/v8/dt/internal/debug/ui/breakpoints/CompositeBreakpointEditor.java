/*
 * Combines several breakpoint editors into one by stacking their controls in a single column and
 * forwarding each lifecycle call to every child in list order. It reports dirty when any child is
 * dirty, saves and sets input on all children, and gives focus to the first child only.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;

public class CompositeBreakpointEditor
    extends AbstractBreakpointEditor
{

    /**
     * Child editors set at construction; the constructor guarantees the list is neither null nor
     * empty.
     */
    private List<? extends AbstractBreakpointEditor> editors;

    public CompositeBreakpointEditor(List<? extends AbstractBreakpointEditor> editors)
    {
        super();
        // Rejecting a null or empty list means the loops and setFocus always have at least one
        // child.
        if (editors == null || editors.isEmpty())
        {
            throw new IllegalArgumentException();
        }
        this.editors = editors;
    }

    @Override
    public Control createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        // Grabs space in both directions so the stacked editors fill the pane, with no gap between
        // them.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(1).applyTo(composite);
        for (AbstractBreakpointEditor editor : editors)
        {
            editor.createControl(composite);
        }
        return composite;
    }

    @Override
    public void addPropertyListener(IPropertyListener listener)
    {
        for (AbstractBreakpointEditor editor : editors)
        {
            editor.addPropertyListener(listener);
        }
    }

    @Override
    public void removePropertyListener(IPropertyListener listener)
    {
        for (AbstractBreakpointEditor editor : editors)
        {
            editor.removePropertyListener(listener);
        }
    }

    @Override
    public void dispose()
    {
        for (AbstractBreakpointEditor editor : editors)
        {
            editor.dispose();
        }
    }

    @Override
    public boolean isDirty()
    {
        for (AbstractBreakpointEditor editor : editors)
        {
            // Returns at the first dirty child without checking the rest.
            if (editor.isDirty())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setFocus()
    {
        // Only the first child receives focus, and its result is returned.
        return !editors.isEmpty() && editors.get(0).setFocus();
    }

    @Override
    public void doSave()
        throws CoreException
    {
        for (AbstractBreakpointEditor editor : editors)
        {
            // A CoreException from one child stops the loop, so later children stay unsaved.
            editor.doSave();
        }
    }

    @Override
    public void setInput(IBslBreakpoint breakpoint)
        throws CoreException
    {
        for (AbstractBreakpointEditor editor : editors)
        {
            // Every child gets the same breakpoint; an exception leaves later children without
            // input.
            editor.setInput(breakpoint);
        }
    }
}

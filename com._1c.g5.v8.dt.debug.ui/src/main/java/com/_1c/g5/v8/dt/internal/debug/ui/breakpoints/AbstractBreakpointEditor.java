package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;

/**
 * Base of the editors of a breakpoint's settings, shared by the breakpoint property page and the
 * detail pane of the Breakpoints view. An editor shows the settings of its input breakpoint, tells
 * its property listeners when it becomes dirty or clean ({@link IWorkbenchPartConstants#PROP_DIRTY})
 * and writes the settings back on save.
 */
public abstract class AbstractBreakpointEditor
{
    private final ListenerList<IPropertyListener> listeners = new ListenerList<>();

    private boolean dirty;

    /**
     * Creates the editor's controls.
     *
     * @param parent the parent composite
     * @return the editor's top control
     */
    public abstract Control createControl(Composite parent);

    /**
     * Gives the focus to the editor's main control.
     *
     * @return whether the focus was set
     */
    public abstract boolean setFocus();

    /**
     * Shows the settings of a breakpoint. Editors ignore breakpoints whose settings they do not
     * edit.
     *
     * @param breakpoint the breakpoint to edit
     * @throws CoreException if the settings cannot be read
     */
    public abstract void setInput(IBslBreakpoint breakpoint)
        throws CoreException;

    /**
     * Writes the edited settings to the input breakpoint.
     *
     * @throws CoreException if the settings cannot be written
     */
    public abstract void doSave()
        throws CoreException;

    /**
     * Returns whether the editor holds changes that are not saved.
     *
     * @return whether the editor is dirty
     */
    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Sets the dirty state, telling the property listeners when it changes.
     *
     * @param dirty the new dirty state
     */
    protected void setDirty(boolean dirty)
    {
        if (this.dirty != dirty)
        {
            this.dirty = dirty;
            for (IPropertyListener listener : listeners)
            {
                listener.propertyChanged(this, IWorkbenchPartConstants.PROP_DIRTY);
            }
        }
    }

    /**
     * Adds a listener told of the editor's property changes.
     *
     * @param listener the listener
     */
    public void addPropertyListener(IPropertyListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes a listener added before.
     *
     * @param listener the listener
     */
    public void removePropertyListener(IPropertyListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Releases the editor. The controls are disposed with their parent.
     */
    public void dispose()
    {
        listeners.clear();
    }
}

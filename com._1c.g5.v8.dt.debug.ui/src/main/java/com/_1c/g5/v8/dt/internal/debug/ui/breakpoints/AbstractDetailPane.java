package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.ui.IDetailPane3;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Base of the detail panes of the Breakpoints view that edit the selected breakpoint with a
 * breakpoint editor. The pane is saveable: the view saves it on request and before it shows
 * another breakpoint, and the pane passes the editor's dirty state on to the view.
 */
public abstract class AbstractDetailPane
    implements IDetailPane3
{
    private final String name;

    private final String description;

    private final String id;

    private final ListenerList<IPropertyListener> listeners = new ListenerList<>();

    private AbstractBreakpointEditor editor;

    private Composite editorParent;

    /**
     * Creates the pane.
     *
     * @param name the pane's name
     * @param description the pane's description
     * @param id the pane's identifier
     */
    protected AbstractDetailPane(String name, String description, String id)
    {
        this.name = name;
        this.description = description;
        this.id = id;
    }

    /**
     * Creates the editor the pane shows. Its controls are created by the pane.
     *
     * @param parent the composite that will hold the editor's controls
     * @return the editor
     */
    protected abstract AbstractBreakpointEditor createEditor(Composite parent);

    @Override
    public void init(IWorkbenchPartSite partSite)
    {
        // NO-OP
    }

    @Override
    public Control createControl(Composite parent)
    {
        editorParent = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(editorParent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(editorParent);
        editor = createEditor(editorParent);
        // The view listens to the pane, so the editor's changes are passed on with the pane as
        // their source.
        editor.addPropertyListener((source, propId) -> firePropertyChange(propId));
        editor.createControl(editorParent);
        return editorParent;
    }

    @Override
    public void dispose()
    {
        if (editor != null)
        {
            editor.dispose();
            editor = null;
        }
        if (editorParent != null)
        {
            editorParent.dispose();
            editorParent = null;
        }
        listeners.clear();
    }

    @Override
    public void display(IStructuredSelection selection)
    {
        // Only a single selected breakpoint that still exists is shown; the editor keeps its input
        // otherwise, also when the view shows the selection of a breakpoint just deleted.
        if (selection != null && selection.size() == 1 && selection.getFirstElement() instanceof IBslBreakpoint
            && ((IBslBreakpoint)selection.getFirstElement()).getMarker().exists())
        {
            try
            {
                editor.setInput((IBslBreakpoint)selection.getFirstElement());
            }
            catch (CoreException e)
            {
                DebugUiPlugin.log(e);
            }
        }
    }

    @Override
    public boolean setFocus()
    {
        return editor.setFocus();
    }

    @Override
    public String getID()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {
        try
        {
            editor.doSave();
        }
        catch (CoreException e)
        {
            DebugUiPlugin.log(e);
        }
    }

    @Override
    public void doSaveAs()
    {
        // NO-OP
    }

    @Override
    public boolean isDirty()
    {
        return editor != null && editor.isDirty();
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        return false;
    }

    @Override
    public boolean isSaveOnCloseNeeded()
    {
        // Changes are saved rather than lost when the view shows another breakpoint or closes.
        return isDirty();
    }

    @Override
    public void addPropertyListener(IPropertyListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removePropertyListener(IPropertyListener listener)
    {
        listeners.remove(listener);
    }

    private void firePropertyChange(int propId)
    {
        for (IPropertyListener listener : listeners)
        {
            listener.propertyChanged(this, propId);
        }
    }
}

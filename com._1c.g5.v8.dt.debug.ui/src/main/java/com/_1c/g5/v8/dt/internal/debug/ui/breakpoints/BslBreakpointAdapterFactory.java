/*
 * Gives a workbench part whose BSL editor BslLineBreakpointAdapter can find a new
 * breakpoint-toggle target or a run-to-line target. These are built on the breakpoint factory and
 * module locator that the injector fills in.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com.google.inject.Inject;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Adapts BSL editors to the targets of the breakpoint toggle and of "run to line". Other editors
 * get neither. It is created by the plug-in's injector.
 */
public class BslBreakpointAdapterFactory
    implements IAdapterFactory
{
    @Inject
    private IBslBreakpointFactory breakpointFactory;

    @Inject
    private IBslModuleLocator bslModuleLocator;

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        // The cast expects only workbench parts to be adapted here. A part without a BSL editor
        // gets null for every adapter type.
        if (BslLineBreakpointAdapter.getEditor((IWorkbenchPart)adaptableObject) == null)
        {
            return null;
        }
        if (IToggleBreakpointsTarget.class.equals(adapterType))
        {
            return (T)new BslLineBreakpointAdapter(breakpointFactory);
        }
        if (IRunToLineTarget.class.equals(adapterType))
        {
            // Run to line needs the module locator as well as the breakpoint factory.
            return (T)new BslRunToLineAdapter(breakpointFactory, bslModuleLocator);
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        // These are the only two types getAdapter can return; any other type gets null.
        return new Class<?>[] { IToggleBreakpointsTarget.class, IRunToLineTarget.class };
    }
}

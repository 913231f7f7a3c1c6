/*
 * Runs a suspended BSL debug target to the line selected in a .bsl editor. The selection becomes a
 * 1-based line, which is moved to a valid location in the module found by the module locator. A
 * run-to-line breakpoint is created there and handed, together with the target, to the platform
 * RunToLineHandler. Only stack frames, runtime threads and thread groups are accepted as targets.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugElement;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslRunToLineBreakpoint;
import com._1c.g5.v8.dt.debug.util.BreakpointLocationValidator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.model.ISuspendResume;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.debug.ui.actions.RunToLineHandler;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.xtext.ui.editor.XtextEditor;

public class BslRunToLineAdapter
    implements IRunToLineTarget
{

    private IBslBreakpointFactory breakpointFactory;

    private IBslModuleLocator bslModuleLocator;

    public BslRunToLineAdapter(IBslBreakpointFactory breakpointFactory, IBslModuleLocator bslModuleLocator)
    {
        this.breakpointFactory = breakpointFactory;
        this.bslModuleLocator = bslModuleLocator;
    }

    @Override
    public void runToLine(IWorkbenchPart part, ISelection selection, ISuspendResume target)
        throws CoreException
    {
        XtextEditor editor = BslLineBreakpointAdapter.getEditor(part);

        // When the part is not a .bsl Xtext editor or the target kind is not accepted, the call
        // does nothing and raises no error.
        if (editor != null && canRunToLine(part, selection, target))
        {
            IResource resource = editor.getEditorInput().getAdapter(IResource.class);

            // Every accepted target must also be an IRuntimeDebugElement for this cast to succeed.
            IRuntimeDebugClientTarget debugTarget = ((IRuntimeDebugElement)target).getDebugTarget();
            int runToLine = getLineNumber(selection);

            Module module = bslModuleLocator.getModule(resource, true);
            runToLine = BreakpointLocationValidator.getValidLocation(module, runToLine);

            IBslRunToLineBreakpoint breakpoint = breakpointFactory.createRunToLineBreakpoint(resource, runToLine);
            RunToLineHandler handler = new RunToLineHandler(debugTarget, target, breakpoint);
            handler.run(new NullProgressMonitor());
        }

    }

    @Override
    public boolean canRunToLine(IWorkbenchPart part, ISelection selection, ISuspendResume target)
    {
        // The decision depends only on the target's type; part and selection are ignored.
        if (target instanceof IBslStackFrame || target instanceof IRuntimeDebugTargetThread
            || target instanceof IThreadGroup)
        {
            return true;
        }
        return false;
    }

    protected int getLineNumber(ISelection selection)
    {
        if (selection instanceof ITextSelection)
        {
            return ((ITextSelection)selection).getStartLine() + 1;
        }
        // Any selection that is not a text selection gives 0, which is passed to the validator
        // unchanged.
        return 0;
    }

}

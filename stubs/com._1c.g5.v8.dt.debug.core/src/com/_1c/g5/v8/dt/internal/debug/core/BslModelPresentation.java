package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.core.model.RuntimeThreadGroup;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Stand-in for the host IDE's presentation of the BSL debug model: labels of targets, thread groups,
 * threads, frames, variables, values and line breakpoints, value details, and the module file in
 * the generic editor, where .bsl files open, as source. Images are the debug platform's defaults.
 */
public class BslModelPresentation
    extends LabelProvider
    implements IDebugModelPresentation
{
    @Override
    public void setAttribute(String attribute, Object value)
    {
        // the labels have no options
    }

    @Override
    public String getText(Object element)
    {
        try
        {
            if (element instanceof ILineBreakpoint)
            {
                return getBreakpointText((ILineBreakpoint)element);
            }
            if (element instanceof IThread)
            {
                IThread thread = (IThread)element;
                String state = thread.isTerminated() ? Messages.BslModelPresentation_Terminated
                    : thread.isSuspended() ? Messages.BslModelPresentation_Suspended
                    : Messages.BslModelPresentation_Running;
                return MessageFormat.format(Messages.BslModelPresentation_Thread__0__1, thread.getName(), state);
            }
            if (element instanceof IStackFrame)
            {
                IStackFrame frame = (IStackFrame)element;
                return MessageFormat.format(Messages.BslModelPresentation__0__line__1, frame.getName(),
                    String.valueOf(frame.getLineNumber()));
            }
            if (element instanceof IVariable)
            {
                IVariable variable = (IVariable)element;
                return variable.getName() + " = " + variable.getValue().getValueString(); //$NON-NLS-1$
            }
            if (element instanceof IValue)
            {
                return ((IValue)element).getValueString();
            }
            if (element instanceof IDebugTarget)
            {
                return ((IDebugTarget)element).getName();
            }
            if (element instanceof RuntimeThreadGroup)
            {
                return ((RuntimeThreadGroup)element).getName();
            }
        }
        catch (CoreException e)
        {
            DebugCorePlugin.log(e);
        }
        return null;
    }

    @Override
    public void computeDetail(IValue value, IValueDetailListener listener)
    {
        // a partition of an indexed value has no detail of its own
        listener.detailComputed(value, value instanceof IBslValue ? ((IBslValue)value).getDetailString() : ""); //$NON-NLS-1$
    }

    @Override
    public IEditorInput getEditorInput(Object element)
    {
        Object source = element instanceof IBreakpoint ? ((IBreakpoint)element).getMarker().getResource() : element;
        return source instanceof IFile ? new FileEditorInput((IFile)source) : null;
    }

    @Override
    public String getEditorId(IEditorInput input, Object element)
    {
        return "org.eclipse.ui.genericeditor.GenericEditor"; //$NON-NLS-1$
    }

    /**
     * Returns e.g. "Module.bsl [line: 12] [hit count: 3] [condition: Total > 10]".
     */
    private static String getBreakpointText(ILineBreakpoint breakpoint)
        throws CoreException
    {
        StringBuilder text =
            new StringBuilder(MessageFormat.format(Messages.BslModelPresentation__0__line__1__breakpoint,
                breakpoint.getMarker().getResource().getName(), String.valueOf(breakpoint.getLineNumber())));
        if (breakpoint instanceof IBslLineBreakpoint)
        {
            IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)breakpoint;
            if (lineBreakpoint.getHitCount() > 0)
            {
                text.append(MessageFormat.format(Messages.BslModelPresentation_Hit_count__0,
                    String.valueOf(lineBreakpoint.getHitCount())));
            }
            if (lineBreakpoint.isConditionEnabled() && !lineBreakpoint.getCondition().isBlank())
            {
                text.append(
                    MessageFormat.format(Messages.BslModelPresentation_Condition__0, lineBreakpoint.getCondition()));
            }
        }
        return text.toString();
    }
}

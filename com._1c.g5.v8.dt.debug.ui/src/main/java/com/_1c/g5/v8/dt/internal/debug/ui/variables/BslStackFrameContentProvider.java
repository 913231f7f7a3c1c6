package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.common.collect.ObjectArrays;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.model.elements.StackFrameContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.emf.common.util.URI;

/**
 * Lists the variables of a BSL stack frame, sorted by name while the Variables view's sort toggle
 * is on, after the node of its module's variables, if the module has any.
 */
@SuppressWarnings("restriction")
public class BslStackFrameContentProvider
    extends StackFrameContentProvider
{
    /**
     * The presentation-context property, a Boolean, that the Variables view's sort toggle sets.
     */
    public static final String SORT_VARIABLES_PROPERTY = "com._1c.g5.v8.dt.debug.ui.SortVariables"; //$NON-NLS-1$

    @Override
    protected Object[] getAllChildren(Object parent, IPresentationContext context, IViewerUpdate monitor)
        throws CoreException
    {
        Object[] variables = sortByName(super.getAllChildren(parent, context, monitor), context);
        IBslStackFrame frame = (IBslStackFrame)parent;
        if (!IDebugUIConstants.ID_VARIABLE_VIEW.equals(context.getId()) || frame.getModuleVariables().length == 0)
        {
            return variables;
        }
        // The node is named after the module as run-time errors name it, e.g. "Calculations.Module".
        URI uri = frame.getModule().getUri();
        return ObjectArrays.concat(new BslModuleVariablesContainer(
            uri.segment(uri.segmentCount() - 2) + '.' + uri.trimFileExtension().lastSegment(), frame), variables);
    }

    /**
     * Sorts variables by name, ignoring case, when the context asks for it.
     *
     * @param variables the variables in the runtime's order
     * @param context the presentation context
     * @return a sorted copy when {@link #SORT_VARIABLES_PROPERTY} is set, the variables as they are
     *     otherwise
     */
    static <T> T[] sortByName(T[] variables, IPresentationContext context)
    {
        if (!Boolean.TRUE.equals(context.getProperty(SORT_VARIABLES_PROPERTY)))
        {
            return variables;
        }
        T[] sorted = variables.clone();
        Arrays.sort(sorted, Comparator.comparing(BslStackFrameContentProvider::getName, String.CASE_INSENSITIVE_ORDER));
        return sorted;
    }

    private static String getName(Object variable)
    {
        try
        {
            return ((IVariable)variable).getName();
        }
        catch (DebugException e)
        {
            DebugUiPlugin.log(e);
            return ""; //$NON-NLS-1$
        }
    }
}

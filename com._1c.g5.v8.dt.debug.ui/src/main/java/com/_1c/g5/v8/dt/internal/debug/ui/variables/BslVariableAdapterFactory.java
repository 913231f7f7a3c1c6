package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.actions.ShowInValuesFilter;
import com._1c.g5.v8.dt.internal.debug.ui.namingcollections.DebugNamingCollectionsService;
import com.google.inject.Inject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.ui.IActionFilter;

/**
 * Adapts BSL stack frames, variables, values and the nodes that group collection elements to the
 * debug views: their content providers, the in-place editor of variables and the filter of the
 * "show in values" action. It is created by the plug-in's injector.
 */
@SuppressWarnings("restriction")
public class BslVariableAdapterFactory
    implements IAdapterFactory
{
    private final IElementContentProvider stackFrameContentProvider = new BslStackFrameContentProvider();

    private final IElementContentProvider variableContentProvider;

    /**
     * Lists the children of a value that is itself an element of the tree, e.g. the input of a
     * popup, and of an expression's value: the platform's content provider of an expression hands
     * the expression's updates on to the provider of its value.
     */
    private final IElementContentProvider valueContentProvider;

    private final IElementEditor variableEditor = new BslVariableEditor();

    private final IActionFilter showInValuesFilter = new ShowInValuesFilter();

    /**
     * Creates the factory.
     *
     * @param namingCollectionsService the service that tells which collections get an elements node
     * @param v8projectManager the manager of the projects whose platform version decides it
     */
    @Inject
    public BslVariableAdapterFactory(DebugNamingCollectionsService namingCollectionsService,
        IV8ProjectManager v8projectManager)
    {
        variableContentProvider = new BslVariableContentProvider(namingCollectionsService, v8projectManager);
        valueContentProvider = new BslVariableContentProvider(namingCollectionsService, v8projectManager)
        {
            @Override
            protected Object[] getAllChildren(Object parent, IPresentationContext context)
                throws CoreException
            {
                return getValueChildren((IDebugElement)parent, getValue(parent), context);
            }

            @Override
            protected boolean hasChildren(Object element, IPresentationContext context, IViewerUpdate monitor)
                throws CoreException
            {
                return getValue(element).hasVariables();
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        if (IElementContentProvider.class.equals(adapterType))
        {
            if (adaptableObject instanceof IBslStackFrame)
            {
                return (T)stackFrameContentProvider;
            }
            // BSL variables and the nodes and pages of collection elements.
            if (adaptableObject instanceof IVariable)
            {
                return (T)variableContentProvider;
            }
            if (adaptableObject instanceof IBslValue)
            {
                return (T)valueContentProvider;
            }
        }
        if (IElementEditor.class.equals(adapterType) && adaptableObject instanceof IBslVariable)
        {
            return (T)variableEditor;
        }
        if (IActionFilter.class.equals(adapterType) && adaptableObject instanceof IBslVariable)
        {
            return (T)showInValuesFilter;
        }
        return null;
    }

    /**
     * Returns the value whose children the value content provider lists: the element itself, or the
     * value of an expression, since the Expressions view hands an expression's updates to the
     * content provider of the expression's value.
     */
    private static IValue getValue(Object element)
    {
        return element instanceof IExpression ? ((IExpression)element).getValue() : (IValue)element;
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        return new Class<?>[] { IElementContentProvider.class, IElementEditor.class, IActionFilter.class };
    }
}

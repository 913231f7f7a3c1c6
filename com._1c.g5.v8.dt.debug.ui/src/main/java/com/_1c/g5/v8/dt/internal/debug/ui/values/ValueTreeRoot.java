package com._1c.g5.v8.dt.internal.debug.ui.values;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.internal.ui.elements.adapters.VariableColumnPresentation;
import org.eclipse.debug.internal.ui.model.elements.ElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.Viewer;

/**
 * The hidden input of a tree model viewer that shows one element, a variable or an expression, as
 * its only top item with the element's children below. The element's own adapters give its label
 * and children. The root gives the columns of the Variables view, when asked to, and refreshes the
 * element when the debug model reports a change of it or of another element of its debug target,
 * such as the end of an expression's evaluation, and when a thread of that target suspends.
 */
@SuppressWarnings("restriction")
public class ValueTreeRoot
    extends ElementContentProvider
    implements IColumnPresentationFactory, IModelProxyFactory
{
    private final Object element;

    /**
     * The ids of the columns to show, or {@code null} for a tree without columns.
     */
    private final String[] columns;

    /**
     * Creates the root of a viewer that shows the element.
     *
     * @param element the element to show, a variable or an expression, cannot be {@code null}
     * @param columns the ids of the Variables view columns to show, for example
     *     {@link IDebugUIConstants#COLUMN_ID_VARIABLE_NAME}, or {@code null} for a tree of labels
     *     without columns
     */
    public ValueTreeRoot(Object element, String[] columns)
    {
        this.element = element;
        this.columns = columns;
    }

    @Override
    public IColumnPresentation createColumnPresentation(IPresentationContext context, Object input)
    {
        if (columns == null)
        {
            return null;
        }
        return new VariableColumnPresentation()
        {
            @Override
            public String[] getInitialColumns()
            {
                return columns.clone();
            }
        };
    }

    @Override
    public String getColumnPresentationId(IPresentationContext context, Object input)
    {
        return columns == null ? null : IDebugUIConstants.COLUMN_PRESENTATION_ID_VARIABLE;
    }

    @Override
    public IModelProxy createModelProxy(Object input, IPresentationContext context)
    {
        // The viewer asks its input for a proxy; the element itself is asked by its own adapters.
        return input == this ? new ElementModelProxy() : null;
    }

    @Override
    protected int getChildCount(Object parent, IPresentationContext context, IViewerUpdate monitor)
    {
        return 1;
    }

    @Override
    protected Object[] getChildren(Object parent, int index, int length, IPresentationContext context,
        IViewerUpdate monitor)
    {
        return getElements(new Object[] { element }, index, length);
    }

    @Override
    protected boolean supportsContextId(String id)
    {
        return true;
    }

    /**
     * Refreshes the label and the children of the element on every change or suspend event of the
     * element or of another element of the same debug target, for example a nested variable that was
     * edited or a thread that suspended after a step.
     */
    private class ElementModelProxy
        extends AbstractModelProxy
        implements IDebugEventSetListener
    {
        @Override
        public void installed(Viewer viewer)
        {
            super.installed(viewer);
            DebugPlugin.getDefault().addDebugEventListener(this);
        }

        @Override
        public synchronized void dispose()
        {
            DebugPlugin.getDefault().removeDebugEventListener(this);
            super.dispose();
        }

        @Override
        public void handleDebugEvents(DebugEvent[] events)
        {
            for (DebugEvent event : events)
            {
                if ((event.getKind() == DebugEvent.CHANGE || event.getKind() == DebugEvent.SUSPEND)
                    && isOfElement(event.getSource()))
                {
                    ModelDelta delta = new ModelDelta(ValueTreeRoot.this, IModelDelta.NO_CHANGE);
                    delta.addNode(element, 0, IModelDelta.STATE | IModelDelta.CONTENT);
                    fireModelChanged(delta);
                    return;
                }
            }
        }

        private boolean isOfElement(Object source)
        {
            if (source == element)
            {
                return true;
            }
            // An expression has no debug target until it is evaluated in a context.
            return source instanceof IDebugElement && element instanceof IDebugElement
                && ((IDebugElement)element).getDebugTarget() != null
                && ((IDebugElement)source).getDebugTarget() == ((IDebugElement)element).getDebugTarget();
        }
    }
}

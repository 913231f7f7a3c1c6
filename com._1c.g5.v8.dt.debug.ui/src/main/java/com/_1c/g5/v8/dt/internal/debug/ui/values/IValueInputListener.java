package com._1c.g5.v8.dt.internal.debug.ui.values;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Listens for requests to show an element, a variable or an expression, in the values view.
 * Listeners register with {@link ValueInputListenerManager}.
 */
public interface IValueInputListener
{
    /**
     * Notifies that an element was asked to be shown as the values input.
     *
     * @param source the part the request came from, may be {@code null}
     * @param element the element to show, a variable or an expression
     */
    void valuesInputRequested(IWorkbenchPart source, Object element);
}

package com._1c.g5.v8.dt.internal.debug.ui.values;

import com.google.inject.Singleton;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Passes requests to show an element in the values view on to the registered
 * {@link IValueInputListener}s. One instance is shared through the plug-in's injector, so the
 * actions that send requests and the view that receives them meet here.
 */
@Singleton
public class ValueInputListenerManager
{
    /**
     * Compared by identity: a listener added twice is kept once.
     */
    private final ListenerList<IValueInputListener> listeners = new ListenerList<>(ListenerList.IDENTITY);

    /**
     * Adds a listener for values input requests.
     *
     * @param listener the listener to add, cannot be {@code null}
     */
    public void addListener(IValueInputListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes a listener added before; removing an unknown listener does nothing.
     *
     * @param listener the listener to remove, cannot be {@code null}
     */
    public void removeListener(IValueInputListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Asks every registered listener to show the element, in the order they were added.
     *
     * @param part the part the request comes from, may be {@code null}
     * @param element the element to show, a variable or an expression
     */
    public void notifyValuesInputRequested(IWorkbenchPart part, Object element)
    {
        for (IValueInputListener listener : listeners)
        {
            listener.valuesInputRequested(part, element);
        }
    }
}

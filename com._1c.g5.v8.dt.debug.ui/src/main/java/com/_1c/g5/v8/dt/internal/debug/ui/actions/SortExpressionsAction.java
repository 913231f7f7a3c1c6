/*
 * Keeps the platform expression list in case-insensitive order of expression text while the toggle
 * action is checked. Running the checked action sorts once, and a listener registered in init
 * re-sorts whenever an expression is added or changed; dispose removes that listener. Sorting
 * reorders the live list by moving one expression at a time through the platform's expression
 * manager implementation. The listener is detached during the moves so they do not start nested
 * sorts.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionListener;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.core.ExpressionManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SortExpressionsAction
    implements IViewActionDelegate, IActionDelegate2
{
    private final IExpressionManager expressionManager = DebugPlugin.getDefault().getExpressionManager();
    /**
     * Single listener instance, so the same object can be removed in sort and dispose and added
     * again.
     */
    private final ExpressionNotifier expressionNotifier = new ExpressionNotifier();

    @Override
    public void init(IAction action)
    {
        expressionNotifier.setAction(action);
        expressionManager.addExpressionListener(expressionNotifier);
    }

    @Override
    public void run(IAction action)
    {
        // Only checking sorts; unchecking leaves the current order as it is.
        if (action.isChecked())
            sort();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        /* do nothing */
    }

    @Override
    public void dispose()
    {
        expressionManager.removeExpressionListener(expressionNotifier);
    }

    @Override
    public void runWithEvent(IAction action, Event event)
    {
        run(action);
    }

    @Override
    public void init(IViewPart view)
    {
        /* do nothing */
    }

    private void sort()
    {
        // Detached so the change events fired by moveExpressions do not re-enter sort in the
        // middle of the loop; it is added again at the end.
        expressionManager.removeExpressionListener(expressionNotifier);

        final IExpression[] array = expressionManager.getExpressions();
        // Maps each expression to its original index in the manager's list.
        final Map<IExpression, Integer> unsorted = IntStream.range(0, array.length).boxed()
            .collect(Collectors.toMap(i -> array[i], i -> i));

        final Comparator<Map.Entry<IExpression, Integer>> comparator = (e1,
            e2) -> e1.getKey().getExpressionText().compareToIgnoreCase(e2.getKey().getExpressionText());
        // Collecting into a LinkedHashMap keeps the entries in sorted order for the loop below.
        final Map<IExpression, Integer> sorted = unsorted.entrySet().stream().sorted(comparator)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));

        // position is the target index of the current entry, so after each step the first position
        // expressions are in order. Example: [b, C, a] sorts to a, b, C. a is at index 2 with
        // target 0, so it moves before b, giving [a, b, C]. b and C already sit at 1 and 2 and
        // stay.
        int position = 0;
        for (Map.Entry<IExpression, Integer> entry : sorted.entrySet())
        {
            // the index in the list as the moves before this one left it
            final int unsortedPosition = Arrays.asList(expressionManager.getExpressions()).indexOf(entry.getKey());
            // Moves only when the target index lies within the current list and differs from the
            // current index.
            if (position >= 0 && position < expressionManager.getExpressions().length && position != unsortedPosition)
            {
                // Moving needs the platform's ExpressionManager class; with any other manager
                // implementation nothing is reordered.
                if (expressionManager instanceof ExpressionManager)
                {
                    // True when the expression sits after its target, so it is inserted before the
                    // element currently at position and lands exactly there.
                    final boolean insertBefore = (position < unsortedPosition);
                    ((ExpressionManager)expressionManager).moveExpressions(new IExpression[] { entry.getKey() },
                        expressionManager.getExpressions()[position], insertBefore);
                }
            }
            ++position;
        }

        expressionManager.addExpressionListener(expressionNotifier);
    }

    /**
     * Re-sorts on added or changed expressions while the action is checked; setAction must run
     * before events arrive, which init ensures by setting it before registering.
     */
    private class ExpressionNotifier
        implements IExpressionListener
    {
        private IAction action;

        public void setAction(IAction action)
        {
            this.action = action;
        }

        @Override
        public void expressionRemoved(IExpression expression)
        {
            /* do nothing */
        }

        @Override
        public void expressionChanged(IExpression expression)
        {
            if (action.isChecked())
                sort();
        }

        @Override
        public void expressionAdded(IExpression expression)
        {
            if (action.isChecked())
                sort();
        }
    }
}

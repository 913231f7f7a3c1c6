package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.values.ValuesView;

import org.eclipse.ui.IActionFilter;

/**
 * Tests to see whether the currently active part is a values view. 
 */
public class ShowInValuesFilter
    implements IActionFilter
{
    
    @Override
    public boolean testAttribute(Object target, String name, String value)
    {
        // Target, name and value are ignored. True whenever the active part is not a values view.
        return !(DebugUiPlugin.getActivePart() instanceof ValuesView);
    }

}

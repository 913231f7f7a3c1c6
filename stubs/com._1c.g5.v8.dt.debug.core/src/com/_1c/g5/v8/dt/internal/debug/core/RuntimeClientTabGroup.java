package com._1c.g5.v8.dt.internal.debug.core;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;

/**
 * Stand-in for the host IDE's tabs of a runtime client launch configuration: only the common tab;
 * the runtime's attributes are set in the launch file.
 */
public class RuntimeClientTabGroup
    extends AbstractLaunchConfigurationTabGroup
{
    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode)
    {
        setTabs(new CommonTab());
    }
}

package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.bsl.model.Module;
import org.eclipse.core.resources.IResource;

/**
 * Stand-in for the host IDE's IBslModuleLocator: the locator of BSL modules.
 */
public interface IBslModuleLocator
{
    /**
     * Returns the module of the given file, read anew when {@code reload} is set.
     */
    Module getModule(IResource resource, boolean reload);
}

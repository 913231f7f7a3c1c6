package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host IDE's IV8ProjectManager: the project manager.
 */
public interface IV8ProjectManager
{
    IV8Project getProject(String name);

    IV8Project getProject(IProject project);
}

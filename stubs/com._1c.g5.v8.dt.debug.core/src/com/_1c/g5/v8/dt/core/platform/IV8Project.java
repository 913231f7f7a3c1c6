package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.platform.version.Version;
import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host IDE's IV8Project: a project of the IDE with its platform version.
 */
public interface IV8Project
{
    IProject getProject();

    Version getVersion();
}

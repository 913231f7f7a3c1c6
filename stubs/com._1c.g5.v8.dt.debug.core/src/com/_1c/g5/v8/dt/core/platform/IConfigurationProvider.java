package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host IDE's IConfigurationProvider: the provider of a project's configuration.
 */
public interface IConfigurationProvider
{
    Configuration getConfiguration(IProject project);
}

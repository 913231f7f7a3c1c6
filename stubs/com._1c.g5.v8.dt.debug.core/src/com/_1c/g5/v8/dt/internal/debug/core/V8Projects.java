package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.CommonAttribute;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.platform.version.Version;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for the host IDE's project manager and configuration provider. Every open workspace
 * project is a project of the IDE: its platform version is the preference {@code runtimeVersion} of
 * the node {@code com._1c.g5.v8.dt.core} in the project's settings (the latest version when unset),
 * and its common attributes are the lines of the project file {@code CommonAttributes.txt}.
 */
public class V8Projects
    implements IV8ProjectManager, IConfigurationProvider
{
    private static final String PREFERENCE_NODE = "com._1c.g5.v8.dt.core"; //$NON-NLS-1$
    private static final String RUNTIME_VERSION = "runtimeVersion"; //$NON-NLS-1$
    private static final String COMMON_ATTRIBUTES = "CommonAttributes.txt"; //$NON-NLS-1$

    @Override
    public IV8Project getProject(String name)
    {
        return getProject(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
    }

    @Override
    public IV8Project getProject(IProject project)
    {
        return project.isOpen() ? new V8Project(project) : null;
    }

    @Override
    public Configuration getConfiguration(IProject project)
    {
        List<CommonAttribute> attributes = new ArrayList<>();
        IFile file = project.getFile(COMMON_ATTRIBUTES);
        if (file.exists())
        {
            try
            {
                for (String line : BslModules.read(file).split("\\R")) //$NON-NLS-1$
                {
                    if (!line.isBlank())
                    {
                        attributes.add(new CommonAttribute(line.trim()));
                    }
                }
            }
            catch (CoreException e)
            {
                DebugCorePlugin.log(e);
            }
        }
        return new Configuration(attributes);
    }

    private static final class V8Project
        implements IV8Project
    {
        private final IProject project;

        V8Project(IProject project)
        {
            this.project = project;
        }

        @Override
        public IProject getProject()
        {
            return project;
        }

        @Override
        public Version getVersion()
        {
            String version = new ProjectScope(project).getNode(PREFERENCE_NODE).get(RUNTIME_VERSION, null);
            return version == null ? Version.LATEST : Version.create(version);
        }
    }
}

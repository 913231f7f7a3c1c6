package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointListenerManager;
import com._1c.g5.v8.dt.stacktraces.analyze.IStacktraceAnalyzer;
import com._1c.g5.v8.dt.ui.util.OpenHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the host IDE's debug core plug-in. Its activator registers, as OSGi services, the
 * host services that the debugger UI looks up.
 */
public class DebugCorePlugin
    extends Plugin
{
    public static final String PLUGIN_ID = "com._1c.g5.v8.dt.debug.core"; //$NON-NLS-1$

    /**
     * The debug model of BSL debug elements and breakpoints.
     */
    public static final String MODEL_ID = "com._1c.g5.v8.dt.debug"; //$NON-NLS-1$
    private static final String BSL_EXTENSION = "bsl"; //$NON-NLS-1$
    /**
     * A system property naming a project folder that the host opens in the workspace, as the start
     * command does with the sample project.
     */
    private static final String IMPORT_PROJECT_PROPERTY = "com._1c.g5.v8.dt.debug.core.importProject"; //$NON-NLS-1$
    private static DebugCorePlugin plugin;
    private final V8Projects projects = new V8Projects();
    private final BslModules modules = new BslModules();
    private final BslBreakpointService breakpointService = new BslBreakpointService();

    @Override
    public void start(BundleContext context)
        throws Exception
    {
        super.start(context);
        plugin = this;
        IResourceServiceProvider resourceServiceProvider = new BslResourceServiceProvider();
        IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap()
            .put(BSL_EXTENSION, resourceServiceProvider);
        context.registerService(IV8ProjectManager.class, projects, null);
        context.registerService(IConfigurationProvider.class, projects, null);
        context.registerService(IBslModuleLocator.class, modules, null);
        context.registerService(IBmModelManager.class, modules, null);
        context.registerService(IBslBreakpointFactory.class, breakpointService, null);
        context.registerService(IBslBreakpointListenerManager.class, breakpointService, null);
        context.registerService(IStacktraceAnalyzer.class, new StacktraceConsole(), null);
        context.registerService(IResourceServiceProvider.class, resourceServiceProvider, null);
        context.registerService(OpenHelper.class, new OpenHelper(), null);
        String importedProject = System.getProperty(IMPORT_PROJECT_PROPERTY);
        if (importedProject != null)
        {
            importProject(new Path(importedProject));
        }
    }

    @Override
    public void stop(BundleContext context)
        throws Exception
    {
        IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().remove(BSL_EXTENSION);
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance, or {@code null} when the plug-in is not active.
     */
    public static DebugCorePlugin getDefault()
    {
        return plugin;
    }

    public V8Projects getProjects()
    {
        return projects;
    }

    public BslModules getModules()
    {
        return modules;
    }

    public BslBreakpointService getBreakpointService()
    {
        return breakpointService;
    }

    private static void importProject(IPath location)
    {
        new WorkspaceJob(location.lastSegment())
        {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor)
                throws CoreException
            {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IProjectDescription description =
                    workspace.loadProjectDescription(location.append(IProjectDescription.DESCRIPTION_FILE_NAME));
                description.setLocation(location);
                IProject project = workspace.getRoot().getProject(description.getName());
                if (!project.exists())
                {
                    project.create(description, monitor);
                }
                project.open(monitor);
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    /**
     * Logs the error; a core exception is logged with its own status.
     */
    public static void log(Throwable e)
    {
        plugin.getLog()
            .log(e instanceof CoreException ? ((CoreException)e).getStatus()
                : new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
    }
}

package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointListenerManager;
import com._1c.g5.v8.dt.stacktraces.analyze.IStacktraceAnalyzer;
import com._1c.g5.v8.dt.ui.util.OpenHelper;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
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

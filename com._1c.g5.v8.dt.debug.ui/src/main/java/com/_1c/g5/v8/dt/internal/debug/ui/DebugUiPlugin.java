package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.internal.debug.ui.breakpoints.BslBreakpointManager;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.InlineDebuggerService;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the debug UI plug-in. It owns the injector that creates the plug-in's parts and
 * runs the breakpoint manager and the inline debugger while the plug-in is active.
 */
public class DebugUiPlugin
    extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com._1c.g5.v8.dt.debug.ui"; //$NON-NLS-1$

    private static DebugUiPlugin plugin;

    private Injector injector;

    private BslBreakpointManager breakpointManager;

    private InlineDebuggerService inlineDebugger;

    @Override
    public void start(BundleContext context)
        throws Exception
    {
        super.start(context);
        plugin = this;
        // Loading the default preferences runs DebugPreferenceInitializer, whose defaults of the
        // debug UI's preferences are read before anything reads this plug-in's preferences.
        DefaultScope.INSTANCE.getNode(PLUGIN_ID);
        injector = Guice.createInjector(new DebugUiModule(context));
        breakpointManager = injector.getInstance(BslBreakpointManager.class);
        breakpointManager.activate();
        inlineDebugger = injector.getInstance(InlineDebuggerService.class);
        inlineDebugger.setEnabled(true);
        DebugUITools.getDebugContextManager().addDebugContextListener(inlineDebugger);
    }

    @Override
    public void stop(BundleContext context)
        throws Exception
    {
        if (breakpointManager != null)
        {
            breakpointManager.deactivate();
            breakpointManager = null;
        }
        if (inlineDebugger != null)
        {
            DebugUITools.getDebugContextManager().removeDebugContextListener(inlineDebugger);
            inlineDebugger = null;
        }
        injector = null;
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     *
     * @return the plug-in, or {@code null} when it is not active
     */
    public static DebugUiPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Returns the injector that creates the plug-in's parts.
     *
     * @return the injector, never {@code null} while the plug-in is active
     */
    public Injector getInjector()
    {
        return injector;
    }

    public static void log(IStatus status)
    {
        plugin.getLog().log(status);
    }

    public static void log(Throwable throwable)
    {
        log(new Status(IStatus.ERROR, PLUGIN_ID, throwable.getMessage(), throwable));
    }

    public static IStatus createErrorStatus(String message)
    {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }

    /**
     * Returns the image descriptor of an image of a plug-in.
     *
     * @param path the plug-in id and the image path under its icons folder, e.g.
     *     {@code com._1c.g5.v8.dt.debug.ui/elcl16/connect_co.gif}
     * @return the image descriptor, or {@code null} when there is no such image
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        int separator = path.indexOf('/');
        ImageDescriptor descriptor = plugin.getImageRegistry().getDescriptor(path);
        if (descriptor == null)
        {
            descriptor = imageDescriptorFromPlugin(path.substring(0, separator),
                "icons/" + path.substring(separator + 1)); //$NON-NLS-1$
            if (descriptor != null)
            {
                plugin.getImageRegistry().put(path, descriptor);
            }
        }
        return descriptor;
    }

    public static IWorkbenchPage getActivePage()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window == null ? null : window.getActivePage();
    }

    public static IWorkbenchPart getActivePart()
    {
        IWorkbenchPage page = getActivePage();
        return page == null ? null : page.getActivePart();
    }

    public static Shell getShell()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null)
        {
            IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            window = windows.length > 0 ? windows[0] : null;
        }
        return window == null ? null : window.getShell();
    }
}

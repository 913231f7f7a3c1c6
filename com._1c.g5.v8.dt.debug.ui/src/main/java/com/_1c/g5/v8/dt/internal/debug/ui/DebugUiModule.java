/*
 * Supplies the plug-in's injector with the host's OSGi services and with its own inline debugger.
 * Each service interface is bound to a provider that asks the bundle context for the service when
 * an instance is needed, not when the module is configured. So the context kept here must stay
 * valid for as long as the injector creates objects. A request for IInlineDebuggerService yields
 * an InlineDebuggerService.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointListenerManager;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.IInlineDebuggerService;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.InlineDebuggerService;
import com._1c.g5.v8.dt.stacktraces.analyze.IStacktraceAnalyzer;
import com._1c.g5.v8.dt.ui.util.OpenHelper;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;

import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Binds the host's services, which the host registers as OSGi services, and the plug-in's own
 * singletons.
 */
public class DebugUiModule
    extends AbstractModule
{
    /**
     * The plug-in's bundle context, which the providers below read services through later.
     */
    private final BundleContext context;

    public DebugUiModule(BundleContext context)
    {
        this.context = context;
    }

    @Override
    protected void configure()
    {
        bindService(IV8ProjectManager.class);
        bindService(IConfigurationProvider.class);
        bindService(IBmModelManager.class);
        bindService(IBslModuleLocator.class);
        bindService(IBslBreakpointFactory.class);
        bindService(IBslBreakpointListenerManager.class);
        bindService(IStacktraceAnalyzer.class);
        bindService(IResourceServiceProvider.class);
        bindService(OpenHelper.class);
        bind(IInlineDebuggerService.class).to(InlineDebuggerService.class);
    }

    /**
     * The provider runs on each injection of the type and looks up the current service reference
     * then. A service registered after the injector was built is still found. When no service of
     * the type is registered, the provider yields null.
     */
    private <T> void bindService(Class<T> type)
    {
        bind(type).toProvider(new Provider<T>()
        {
            @Override
            public T get()
            {
                ServiceReference<T> reference = context.getServiceReference(type);
                return reference == null ? null : context.getService(reference);
            }
        });
    }
}

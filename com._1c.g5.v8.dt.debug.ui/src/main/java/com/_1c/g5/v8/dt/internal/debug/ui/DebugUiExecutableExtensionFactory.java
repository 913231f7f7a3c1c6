package com._1c.g5.v8.dt.internal.debug.ui;

import com.google.inject.Injector;

import org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory;
import org.osgi.framework.Bundle;

/**
 * Creates the classes that plugin.xml names after a colon through the plug-in's injector, so their
 * {@code @Inject} members are filled.
 */
public class DebugUiExecutableExtensionFactory
    extends AbstractGuiceAwareExecutableExtensionFactory
{
    @Override
    protected Bundle getBundle()
    {
        return DebugUiPlugin.getDefault().getBundle();
    }

    @Override
    protected Injector getInjector()
    {
        return DebugUiPlugin.getDefault().getInjector();
    }
}

package com._1c.g5.v8.dt.internal.debug.core;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.parser.IEncodingProvider;
import org.eclipse.xtext.resource.IContainer;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.validation.IResourceValidator;

/**
 * Stand-in for the host IDE's resource service provider of the BSL language: it handles .bsl
 * resources and, without a generated language, offers none of the language's services.
 */
public class BslResourceServiceProvider
    implements IResourceServiceProvider
{
    @Override
    public boolean canHandle(URI uri)
    {
        return "bsl".equalsIgnoreCase(uri.fileExtension()); //$NON-NLS-1$
    }

    @Override
    public IResourceValidator getResourceValidator()
    {
        return null;
    }

    @Override
    public IResourceDescription.Manager getResourceDescriptionManager()
    {
        return null;
    }

    @Override
    public IContainer.Manager getContainerManager()
    {
        return null;
    }

    @Override
    public IEncodingProvider getEncodingProvider()
    {
        return null;
    }

    @Override
    public <T> T get(Class<T> type)
    {
        return null;
    }
}

package com._1c.g5.v8.bm.core;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE's IBmEngine: the engine of a model, resolving objects by URI.
 */
public interface IBmEngine
{
    /**
     * Resolves the object the URI names, or {@code null}.
     */
    EObject resolve(URI uri, EClass expectedType);
}

package com._1c.g5.v8.dt.debug.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Stand-in for the host IDE's cross reference finder.
 */
public final class CrossReferenceFinder
{
    /**
     * Returns the reference of the source that holds the target, or {@code null}.
     */
    public static EStructuralFeature findCrossReference(EObject source, EObject target)
    {
        for (EReference reference : source.eClass().getEAllReferences())
        {
            Object value = source.eGet(reference);
            if (value == target || value instanceof java.util.Collection && ((java.util.Collection<?>)value).contains(target))
            {
                return reference;
            }
        }
        return null;
    }

    private CrossReferenceFinder()
    {
    }
}

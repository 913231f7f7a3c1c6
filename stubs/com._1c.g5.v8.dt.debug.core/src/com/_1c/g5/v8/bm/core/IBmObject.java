package com._1c.g5.v8.bm.core;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE's IBmObject: an object of the host's model.
 */
public interface IBmObject
    extends EObject
{
}

package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.bm.integration.IBmModel;
import org.eclipse.emf.common.util.URI;

/**
 * Stand-in for the host IDE's IBmModelManager: the model manager.
 */
public interface IBmModelManager
{
    /**
     * Returns the model that holds the object of the given URI, or {@code null}.
     */
    IBmModel getModel(URI uri);
}

package com._1c.g5.v8.dt.ui.util;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.internal.debug.core.DebugCorePlugin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Stand-in for the host IDE's OpenHelper: it opens the BSL module of an object, or the workspace
 * file a URI names, in the workbench's editor of .bsl files. Call it on the UI thread.
 */
public class OpenHelper
{
    /**
     * Opens the module that the feature of the object holds (or the object itself, when it is a
     * module) and returns its editor, or {@code null} when there is no module.
     */
    public IEditorPart openEditor(EObject object, EStructuralFeature feature)
    {
        Object module = object != null && feature != null ? object.eGet(feature) : object;
        return module instanceof Module ? openEditor(((Module)module).getUri(), null) : null;
    }

    /**
     * Opens the workspace file of the {@code platform:/resource} URI and returns its editor, or
     * {@code null} when the URI names no workspace file or the editor cannot be opened.
     */
    public IEditorPart openEditor(URI uri, EStructuralFeature feature)
    {
        if (uri == null || !uri.isPlatformResource())
        {
            return null;
        }
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window == null)
        {
            window = workbench.getWorkbenchWindows()[0];
        }
        try
        {
            return IDE.openEditor(window.getActivePage(),
                ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true))));
        }
        catch (PartInitException e)
        {
            DebugCorePlugin.log(e);
            return null;
        }
    }
}

package com._1c.g5.v8.dt.internal.debug.core;

import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Stand-in for the host IDE's module locator and model manager. A module is read from its .bsl file;
 * its owner is a common module object named after the file's folder, whose reference
 * {@code module} holds the module. The model of a module URI
 * ({@code platform:/resource/<project>/<path>.bsl}) resolves it to the module read anew.
 */
public class BslModules
    implements IBslModuleLocator, IBmModelManager
{
    private static final EPackage PACKAGE = EcoreFactory.eINSTANCE.createEPackage();
    private static final EClass COMMON_MODULE = EcoreFactory.eINSTANCE.createEClass();
    private static final EAttribute NAME = EcoreFactory.eINSTANCE.createEAttribute();
    private static final EReference MODULE = EcoreFactory.eINSTANCE.createEReference();

    static
    {
        PACKAGE.setName("mdclass"); //$NON-NLS-1$
        PACKAGE.setNsURI("com._1c.g5.v8.dt.debug.core.mdclass"); //$NON-NLS-1$
        PACKAGE.getEClassifiers().add(COMMON_MODULE);
        COMMON_MODULE.setName("CommonModule"); //$NON-NLS-1$
        NAME.setName("name"); //$NON-NLS-1$
        NAME.setEType(EcorePackage.Literals.ESTRING);
        MODULE.setName("module"); //$NON-NLS-1$
        MODULE.setEType(EcorePackage.Literals.EOBJECT);
        COMMON_MODULE.getEStructuralFeatures().add(NAME);
        COMMON_MODULE.getEStructuralFeatures().add(MODULE);
    }

    private final Map<IResource, Module> modules = new ConcurrentHashMap<>();

    @Override
    public Module getModule(IResource resource, boolean reload)
    {
        if (reload)
        {
            modules.remove(resource);
        }
        return modules.computeIfAbsent(resource, key -> readModule((IFile)key));
    }

    @Override
    public IBmModel getModel(URI uri)
    {
        return () -> (objectUri, expectedType) -> getModule(
            ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(objectUri.toPlatformString(true))), true);
    }

    /**
     * Returns the text of the file in its charset.
     */
    public static String read(IFile file)
        throws CoreException
    {
        try (InputStream contents = file.getContents(true))
        {
            return new String(contents.readAllBytes(), file.getCharset());
        }
        catch (IOException e)
        {
            throw new CoreException(new Status(IStatus.ERROR, DebugCorePlugin.PLUGIN_ID, e.getMessage(), e));
        }
    }

    private static Module readModule(IFile file)
    {
        if (!file.exists())
        {
            return null;
        }
        try
        {
            Module module = new Module(URI.createPlatformResourceURI(file.getFullPath().toString(), true), read(file));
            EObject owner = new DynamicEObjectImpl(COMMON_MODULE);
            owner.eSet(NAME, file.getParent().getName());
            owner.eSet(MODULE, module);
            module.setOwner(owner);
            return module;
        }
        catch (CoreException e)
        {
            DebugCorePlugin.log(e);
            return null;
        }
    }
}

package com._1c.g5.v8.dt.platform;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.platform.version.Version;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE's provider of platform objects (types) by name.
 */
public interface IEObjectProvider
{
    /**
     * Returns the object of the given name, or {@code null}.
     */
    EObject getProxy(String name);

    /**
     * Providers by class and platform version; here type items, named as asked.
     */
    interface Registry
    {
        Registry INSTANCE = (eClass, version) -> name -> eClass == McorePackage.Literals.TYPE_ITEM && name != null
            ? new TypeItem(name) : null;

        IEObjectProvider get(EClass eClass, Version version);
    }
}

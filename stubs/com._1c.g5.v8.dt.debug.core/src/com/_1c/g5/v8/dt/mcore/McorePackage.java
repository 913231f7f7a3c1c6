package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;

/**
 * Stand-in for the host IDE's mcore package: the class literals of its model.
 */
public interface McorePackage
{
    /**
     * The classes of the package.
     */
    interface Literals
    {
        EClass TYPE_ITEM = newClass("TypeItem"); //$NON-NLS-1$
    }

    private static EClass newClass(String name)
    {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        return eClass;
    }
}

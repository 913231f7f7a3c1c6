package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the host IDE's type item: a platform type known by its name.
 */
public class TypeItem
    extends MinimalEObjectImpl.Container
{
    private final String name;

    public TypeItem(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.TYPE_ITEM;
    }
}

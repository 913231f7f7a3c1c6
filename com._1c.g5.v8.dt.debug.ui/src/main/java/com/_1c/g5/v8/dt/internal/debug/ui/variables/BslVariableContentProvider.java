/*
 * Supplies the children of variable-tree nodes in the BSL debugging context. A BSL indexed value
 * gets an optional page-grouping node followed by its context variables sorted by name; the naming
 * collections service decides whether the value's type needs the grouping for the project's
 * platform version. Other indexed values are split into partitions whose size comes from
 * computeParitionSize, and partition nodes report their child count from that same size. For
 * runtime targets older than 8.3.21 the size is 1, which turns splitting off.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.values.IBslIndexedValue;
import com._1c.g5.v8.dt.internal.debug.ui.namingcollections.DebugNamingCollectionsService;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.platform.IEObjectProvider;
import com._1c.g5.v8.dt.platform.version.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IIndexedValue;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.model.elements.VariableContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.views.variables.IndexedVariablePartition;

/**
 * Провайдер, подставляющий для переменных программную модель, предоставляющую возможность разбить переменные с
 * большим числом дочерних элементов на группы.
 * Интегрирован с сервисом именованных коллекций.
 * 
 */
public class BslVariableContentProvider
    extends VariableContentProvider
{
    private final IV8ProjectManager v8projectManager;
    private final DebugNamingCollectionsService namingCollectionsService;

    /**
     * Конструктор
     * 
     * @param namingCollectionsService - сервис именованных коллекций
     * @param v8projectManager - менеджер V8 проектов
     */
    public BslVariableContentProvider(DebugNamingCollectionsService namingCollectionsService,
        IV8ProjectManager v8projectManager)
    {
        this.namingCollectionsService = namingCollectionsService;
        this.v8projectManager = v8projectManager;
    }

    @Override
    protected boolean supportsContextId(String id)
    {
        // Adds the BSL debugging presentation context to the contexts handled by the base
        // provider.
        if ("com._1c.g5.v8.dt.debug.ui.debugging".equals(id)) //$NON-NLS-1$
            return true;
        return super.supportsContextId(id);
    }

    @Override
    protected int getChildCount(Object element, IPresentationContext context, IViewerUpdate monitor)
        throws CoreException
    {
        if (element instanceof IndexedVariablePartition)
        {
            IndexedVariablePartition partition = (IndexedVariablePartition)element;
            IValue value = partition.getValue();
            if (value instanceof IIndexedValue)
            {
                // For a partition node, the count reported is the size of its part of the indexed
                // value, or the number of pages when that part is split again.
                int partitionSize = computeParitionSize((IIndexedValue)value);
                // Ceiling division. Size 250 with partition size 100 gives (250+99)/100 = 3, and
                // partition size 1 gives the full size.
                return (((IIndexedValue)value).getSize() + partitionSize - 1) / partitionSize;
            }
        }

        return super.getChildCount(element, context, monitor);
    }

    @Override
    protected Object[] getValueChildren(IDebugElement parent, IValue value, IPresentationContext context)
        throws CoreException
    {
        if (value == null)
        {
            // A missing value has no children.
            return EMPTY;
        }

        if (value instanceof IBslIndexedValue)
        {
            IBslIndexedValue indexedValue = (IBslIndexedValue)value;
            IRuntimeDebugClientTarget debugTarget = indexedValue.getDebugTarget();

            //Версия берётся из проекта, если он доступен, иначе используется последняя
            Version version = Version.LATEST;
            // Falls back to Version.LATEST when the target cannot adapt to a project or the
            // project manager does not know it.
            IProject project = debugTarget.getAdapter(IProject.class);
            //Проект может быть недоступен
            if (project != null)
            {
                IV8Project v8project = v8projectManager.getProject(project);
                if (v8project != null)
                {
                    version = v8project.getVersion();
                }
            }

            List<IVariable> children = new ArrayList<>();

            String type = indexedValue.getValueTypeName();
            IEObjectProvider provider = IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.TYPE_ITEM,
                version);

            // The provider registered for that version returns a type item proxy for the value's
            // type name; the service decides using that proxy and the version.
            TypeItem element = (TypeItem)provider.getProxy(type);
            //Добавляем группировку по страницам, только если она требуется для данного типа
            if (namingCollectionsService.isIndexedVariablePartitionRequired(element, version))
            {
                // When present, the grouping node comes first, before the context variables.
                children.add(new BslIndexedVariablePartition(indexedValue));
            }

            children.addAll(
                Arrays.asList(BslStackFrameContentProvider.sortByName(indexedValue.getContextVariables(), context)));
            return children.toArray(new IVariable[children.size()]);
        }

        // The base provider may substitute a logical structure; a null result falls back to the
        // raw value below.
        IValue logicalValue = getLogicalValue(value, context);
        if (logicalValue instanceof IIndexedValue)
        {
            IIndexedValue indexedValue = (IIndexedValue)logicalValue;
            int partitionSize = this.computeParitionSize(indexedValue);
            // With partition size 1 (older targets) this branch is skipped and the elements are
            // returned flat.
            if (partitionSize > 1)
            {
                int initialOffset = indexedValue.getInitialOffset();
                int size = indexedValue.getSize();
                // For example, size 250 with partition size 100 gives 2 full partitions plus a
                // remainder of 50, so the count becomes 3.
                int partitionCount = size / partitionSize;
                int oddElements = size % partitionSize;

                if (oddElements > 0)
                {
                    partitionCount++;
                }

                IVariable[] partitions = new IVariable[partitionCount];

                // Fills every partition but the last with partitionSize elements, moving the
                // offset forward each time.
                for (int partitionIndex = 0; partitionIndex < partitionCount - 1; ++partitionIndex)
                {
                    partitions[partitionIndex] =
                        new OriginalAwareIndexedVariablePartition(parent, indexedValue, initialOffset, partitionSize);

                    initialOffset += partitionSize;
                }

                // An even split makes the last partition full-sized. For example, size 200 with
                // partition size 100 gives a second partition of 100 starting at offset 100.
                if (oddElements == 0)
                {
                    oddElements = partitionSize;
                }

                int lastPartitionIndex = partitionCount - 1;
                partitions[lastPartitionIndex] =
                    new OriginalAwareIndexedVariablePartition(parent, indexedValue, initialOffset, oddElements);

                return partitions;
            }
        }

        if (logicalValue == null)
        {
            // With no logical structure, the raw value supplies the children.
            logicalValue = value;
        }

        // Elements keep their index order; other children are sorted when the view asks for it.
        return logicalValue instanceof IIndexedValue ? logicalValue.getVariables()
            : BslStackFrameContentProvider.sortByName(logicalValue.getVariables(), context);
    }

    @Override
    protected int computeParitionSize(IIndexedValue value)
    {
        // Not only BSL values: the elements node and the pages of a BSL collection are of its target too.
        if (value.getDebugTarget() instanceof IRuntimeDebugClientTarget)
        {
            IRuntimeDebugClientTarget debugTarget = (IRuntimeDebugClientTarget)value.getDebugTarget();
            // The target's version is re-parsed into a Version so it can be compared.
            Version version = Version.create(debugTarget
                .getVersion()
                .getVersion());
            // With size 1, a collection of 1200 elements reports 1200 children as one flat list
            // instead of pages.
            if (version.isLessThan(Version.V8_3_21))
            {
                return 1;//Для версий ниже 8.3.21 отображаем все элементы без нарезки, иначе используем оригинальную нарезку
            }
        }
        // Targets at 8.3.21 or later, and targets that are not runtime targets, use the base
        // sizing.
        return super.computeParitionSize(value);
    }

}

package com._1c.g5.v8.dt.internal.debug.ui.areas;

import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.debug.core.model.IDebugTargetsConfigure;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.metadata.mdclass.CommonAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Edits the debug area of a debug target: the common attributes of the configuration that restrict
 * debugging, each with its value. The entries are kept in the plug-in's dialog settings per
 * project, so the dialog opens with the area entered last.
 */
public class DebugAreaConfigureDialog
    extends TitleAreaDialog
{
    private static final String SETTINGS_SECTION = "DebugAreaConfigureDialog"; //$NON-NLS-1$

    private static final String CHECKED_KEY = "checked"; //$NON-NLS-1$

    private static final int NAME_COLUMN_WIDTH = 200;

    private static final int VALUE_COLUMN_WIDTH = 250;

    private static final int TABLE_HEIGHT = 200;

    private final List<CommonAttribute> attributes;

    private final IV8Project project;

    /**
     * Values entered so far by attribute name, checked or not.
     */
    private final Map<String, String> values = new HashMap<>();

    private CheckboxTableViewer viewer;

    private Map<String, String> result;

    /**
     * Creates the dialog.
     *
     * @param parentShell the parent shell
     * @param workbench the workbench
     * @param configure the target whose area is configured; the caller applies the result to it
     * @param attributes the common attributes of the project's configuration, may be empty
     * @param resourceServiceProvider the BSL resource services; the values are plain text here, so
     *     they are not used
     * @param project the project of the target, or {@code null} when it is unknown
     */
    public DebugAreaConfigureDialog(Shell parentShell, IWorkbench workbench, IDebugTargetsConfigure configure,
        List<CommonAttribute> attributes, IResourceServiceProvider resourceServiceProvider, IV8Project project)
    {
        super(parentShell);
        this.attributes = attributes;
        this.project = project;
    }

    /**
     * Returns the debug area accepted with OK.
     *
     * @return the values of the checked attributes by attribute name, in the table's order, or
     *     {@code null} when the dialog was not accepted
     */
    public Map<String, String> getResult()
    {
        return result;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.DebugAreaConfigureDialog_Title);
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        setTitle(Messages.DebugAreaConfigureDialog_Title);
        setMessage(Messages.DebugAreaConfigureDialog_Message);
        Composite area = (Composite)super.createDialogArea(parent);

        viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, TABLE_HEIGHT).applyTo(viewer.getTable());
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.LEFT);
        nameColumn.getColumn().setText(Messages.DebugAreaConfigureDialog_Attribute);
        nameColumn.getColumn().setWidth(NAME_COLUMN_WIDTH);
        nameColumn.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return ((CommonAttribute)element).getName();
            }
        });

        TableViewerColumn valueColumn = new TableViewerColumn(viewer, SWT.LEFT);
        valueColumn.getColumn().setText(Messages.DebugAreaConfigureDialog_Value);
        valueColumn.getColumn().setWidth(VALUE_COLUMN_WIDTH);
        valueColumn.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return getValue((CommonAttribute)element);
            }
        });
        valueColumn.setEditingSupport(new ValueEditingSupport());

        viewer.setInput(attributes);
        loadSettings();
        return area;
    }

    @Override
    protected void okPressed()
    {
        result = new LinkedHashMap<>();
        for (CommonAttribute attribute : attributes)
        {
            if (viewer.getChecked(attribute))
            {
                result.put(attribute.getName(), getValue(attribute));
            }
        }
        saveSettings();
        super.okPressed();
    }

    private String getValue(CommonAttribute attribute)
    {
        String value = values.get(attribute.getName());
        return value == null ? "" : value; //$NON-NLS-1$
    }

    /**
     * Returns the settings of the dialog for the target's project; targets of no known project
     * share the dialog's own section.
     */
    private IDialogSettings getSettings()
    {
        IDialogSettings settings = DebugUiPlugin.getDefault().getDialogSettings();
        IDialogSettings section = settings.getSection(SETTINGS_SECTION);
        if (section == null)
        {
            section = settings.addNewSection(SETTINGS_SECTION);
        }
        if (project == null)
        {
            return section;
        }
        String projectName = project.getProject().getName();
        IDialogSettings projectSection = section.getSection(projectName);
        return projectSection == null ? section.addNewSection(projectName) : projectSection;
    }

    private void loadSettings()
    {
        IDialogSettings settings = getSettings();
        String[] checked = settings.getArray(CHECKED_KEY);
        List<String> checkedNames = checked == null ? new ArrayList<>() : Arrays.asList(checked);
        for (CommonAttribute attribute : attributes)
        {
            String value = settings.get(attribute.getName());
            if (value != null)
            {
                values.put(attribute.getName(), value);
            }
            viewer.setChecked(attribute, checkedNames.contains(attribute.getName()));
        }
        viewer.refresh();
    }

    private void saveSettings()
    {
        IDialogSettings settings = getSettings();
        for (CommonAttribute attribute : attributes)
        {
            settings.put(attribute.getName(), getValue(attribute));
        }
        settings.put(CHECKED_KEY, result.keySet().toArray(new String[result.size()]));
    }

    /**
     * Edits an attribute's value in place. Entering a value checks the attribute, as a value is
     * entered to restrict the area by it.
     */
    private final class ValueEditingSupport
        extends EditingSupport
    {
        private final CellEditor cellEditor = new TextCellEditor(viewer.getTable());

        private ValueEditingSupport()
        {
            super(viewer);
        }

        @Override
        protected CellEditor getCellEditor(Object element)
        {
            return cellEditor;
        }

        @Override
        protected boolean canEdit(Object element)
        {
            return true;
        }

        @Override
        protected Object getValue(Object element)
        {
            return DebugAreaConfigureDialog.this.getValue((CommonAttribute)element);
        }

        @Override
        protected void setValue(Object element, Object value)
        {
            CommonAttribute attribute = (CommonAttribute)element;
            values.put(attribute.getName(), (String)value);
            if (!((String)value).isEmpty())
            {
                viewer.setChecked(attribute, true);
            }
            viewer.update(attribute, null);
        }
    }
}

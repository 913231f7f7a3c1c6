package com._1c.g5.v8.dt.bsl.ui.editor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

/**
 * Stand-in for the host IDE's BSL editor. The workbench cannot open an Xtext editor without a
 * generated language, so this editor stands over a text editor of a .bsl file whose document is a
 * {@link BslXtextDocument}: its input, document and site are that editor's.
 */
public class BslXtextEditor
    extends XtextEditor
{
    private final ITextEditor textEditor;

    public BslXtextEditor(ITextEditor textEditor)
    {
        this.textEditor = textEditor;
    }

    @Override
    public IEditorInput getEditorInput()
    {
        return textEditor.getEditorInput();
    }

    @Override
    public IXtextDocument getDocument()
    {
        return (IXtextDocument)textEditor.getDocumentProvider().getDocument(getEditorInput());
    }

    @Override
    public IWorkbenchPartSite getSite()
    {
        // the text editor's constructor asks for the site before this editor is set
        return textEditor == null ? super.getSite() : textEditor.getSite();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class adapter)
    {
        return textEditor.getAdapter(adapter);
    }
}

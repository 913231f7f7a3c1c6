package com._1c.g5.v8.dt.bsl.ui.editor;

import com._1c.g5.v8.dt.bsl.model.Module;
import com.google.inject.Guice;
import com.google.inject.Injector;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.nodemodel.impl.RootNode;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.ParseResult;
import org.eclipse.xtext.parser.antlr.Lexer;
import org.eclipse.xtext.resource.OutdatedStateManager;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.service.OperationCanceledManager;
import org.eclipse.xtext.ui.editor.model.DocumentTokenSource;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

/**
 * Stand-in for the host IDE's BSL document: an Xtext document whose resource's parse result is the
 * {@link Module} read from the document's current text.
 */
public class BslXtextDocument
    extends XtextDocument
{
    public BslXtextDocument(URI uri)
    {
        this(createTokenSource(), Guice.createInjector());
        XtextResource resource = new XtextResource(uri)
        {
            @Override
            public IParseResult getParseResult()
            {
                Module module = new Module(getURI(), BslXtextDocument.this.get());
                return new ParseResult(module, new RootNode(), false);
            }
        };
        new XtextResourceSet().getResources().add(resource);
        setInput(resource);
    }

    private BslXtextDocument(DocumentTokenSource tokenSource, Injector injector)
    {
        super(tokenSource, null, injector.getInstance(OutdatedStateManager.class),
            injector.getInstance(OperationCanceledManager.class));
    }

    /**
     * Runs the unit of work on the resource whose root is the document's module.
     */
    public <T> T readOnlyDataModel(IUnitOfWork<T, XtextResource> work)
    {
        return readOnly(work);
    }

    private static DocumentTokenSource createTokenSource()
    {
        DocumentTokenSource tokenSource = new DocumentTokenSource();
        // no generated BSL lexer here: one token per character is enough for the document
        tokenSource.setLexer(() -> new Lexer()
        {
            @Override
            public void mTokens()
                throws org.antlr.runtime.RecognitionException
            {
                matchAny();
                state.type = 4;
            }
        });
        return tokenSource;
    }
}

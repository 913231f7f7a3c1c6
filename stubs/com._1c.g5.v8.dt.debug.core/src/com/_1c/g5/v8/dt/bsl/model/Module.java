package com._1c.g5.v8.dt.bsl.model;

import com._1c.g5.v8.bm.core.IBmObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the host IDE's BSL module: read from a .bsl file's text, it holds its methods
 * (Procedure/Function ... EndProcedure/EndFunction, English or Russian keywords) and the statements
 * of its executable lines.
 */
public class Module
    extends MinimalEObjectImpl.Container
    implements IBmObject
{
    private static final Pattern METHOD_START = Pattern.compile(
        "(?iu)^\\s*(procedure|function|процедура|функция)\\s+([\\p{L}_][\\p{L}\\p{N}_]*)\\s*\\(([^)]*)\\).*"); //$NON-NLS-1$

    private static final Pattern METHOD_END =
        Pattern.compile("(?iu)^\\s*(endprocedure|endfunction|конецпроцедуры|конецфункции)\\b.*"); //$NON-NLS-1$

    private static final Pattern NOT_EXECUTABLE = Pattern.compile("(?iu)^\\s*(//.*|#.*|&.*|(var|перем)\\s.*)?$"); //$NON-NLS-1$

    private static final Pattern VARIABLE = Pattern.compile("(?iu)^\\s*(?:var|перем)\\s+([\\p{L}_][\\p{L}\\p{N}_]*).*"); //$NON-NLS-1$

    private final URI uri;

    private final List<Method> methods = new ArrayList<>();

    /**
     * Statements of the executable lines by their 1-based line number.
     */
    private final TreeMap<Integer, String> statements = new TreeMap<>();

    /**
     * Names of the module variables, declared before the first method ({@code Var Name;}).
     */
    private final List<String> variables = new ArrayList<>();

    private EObject owner;

    public Module(URI uri, String text)
    {
        this.uri = uri;
        String[] lines = text.split("\r\n|\r|\n", -1); //$NON-NLS-1$
        Method current = null;
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            Matcher start = METHOD_START.matcher(line);
            Matcher variable = VARIABLE.matcher(line);
            if (start.matches())
            {
                String keyword = start.group(1).toLowerCase(Locale.ROOT);
                current = new Method(start.group(2), keyword.equals("function") || keyword.equals("функция"), //$NON-NLS-1$ //$NON-NLS-2$
                    start.group(3).trim(), i + 1);
                methods.add(current);
            }
            else if (METHOD_END.matcher(line).matches())
            {
                if (current != null)
                {
                    current.setEndLine(i + 1);
                    current = null;
                }
            }
            else if (methods.isEmpty() && variable.matches())
            {
                variables.add(variable.group(1));
            }
            else if (!NOT_EXECUTABLE.matcher(line).matches())
            {
                statements.put(i + 1, line.trim());
            }
        }
    }

    public URI getUri()
    {
        return uri;
    }

    public List<Method> getMethods()
    {
        return Collections.unmodifiableList(methods);
    }

    /**
     * Returns the statements of the executable lines, ordered by their 1-based line number.
     */
    public TreeMap<Integer, String> getStatements()
    {
        return statements;
    }

    public List<String> getVariables()
    {
        return variables;
    }

    /**
     * Returns the metadata object that owns the module, or {@code null}.
     */
    public EObject getOwner()
    {
        return owner;
    }

    public void setOwner(EObject owner)
    {
        this.owner = owner;
    }
}

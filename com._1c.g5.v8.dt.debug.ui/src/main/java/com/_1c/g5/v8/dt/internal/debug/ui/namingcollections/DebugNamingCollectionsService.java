/*
 * Decides whether the debugger must split an indexed variable into partitions, by checking the
 * variable's type name against a list of type names for the given platform version. Each version's
 * list is read from a resource inside a versioned platform bundle the first time that version is
 * asked about, then cached in a concurrent map for the life of the service. If the bundle or
 * resource is missing, or reading fails, the error is logged and an empty list is cached, so every
 * type of that version then requires partitioning.
 */
package com._1c.g5.v8.dt.internal.debug.ui.namingcollections;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com._1c.g5.v8.dt.platform.version.Version;
import com.google.common.base.Charsets;
import com.google.common.collect.Maps;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

@Singleton
public class DebugNamingCollectionsService
{
    private static final String PLATFORM_PLUGIN_ID = "com._1c.g5.v8.dt.platform"; //$NON-NLS-1$

    /**
     * ConcurrentHashMap runs the loader at most once per absent version, even under concurrent
     * calls, and nothing is ever removed.
     */
    private Map<Version, Collection<String>> namingCollectionsByVersion = Maps.newConcurrentMap();

    /**
     * Returns false only when typeItem is non-null and its type name is an exact entry of the
     * version's list; a null typeItem or an unlisted name yields true.
     */
    public boolean isIndexedVariablePartitionRequired(TypeItem typeItem, Version version)
    {
        // The first call for a version does the bundle lookup and file read inside
        // computeIfAbsent, so it can be slow; later calls only hit the map.
        if (typeItem != null
            && namingCollectionsByVersion.computeIfAbsent(version, this::readDebugNamingCollections)
                .contains(McoreUtil.getTypeName(typeItem)))
        {
            return false;
        }

        return true;
    }

    /**
     * Looks up the bundle "<PLATFORM_PLUGIN_ID>_v<version>" and its resource
     * "/resources/v<version>/DebugNamingCollections". Each line of the resource is one type name.
     */
    private Collection<String> readDebugNamingCollections(Version version)
    {
        String versionAsString = version.toString();
        Bundle bundle =
            Platform.getBundle(PLATFORM_PLUGIN_ID + "_v" + versionAsString); //$NON-NLS-1$

        if (bundle == null)
        {
            DebugUiPlugin.log(DebugUiPlugin.createErrorStatus(
                "Cannot find platform bundle " + PLATFORM_PLUGIN_ID + "_v" + versionAsString)); //$NON-NLS-1$
            return Collections.emptyList();
        }

        // The resource path uses the same version string as the bundle name, so bundle and folder
        // must agree.
        URL url = bundle.getResource("/resources/v" + versionAsString + "/DebugNamingCollections"); //$NON-NLS-1$

        if (url != null)
        {
            // FileLocator.resolve turns the bundle URL into one that can be opened; the text is
            // decoded as UTF-8 and try-with-resources closes the reader on every path.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(FileLocator.resolve(url)
                .openStream(), Charsets.UTF_8)))
            {
                // Every line, blank ones included, becomes an entry and is matched with contains,
                // so surrounding spaces make a name not match.
                return reader.lines().collect(Collectors.toList());
            }
            catch (IOException e)
            {
                // After logging, control falls through to the empty list below.
                DebugUiPlugin.log(e);
            }
        }
        else
        {
            DebugUiPlugin.log(DebugUiPlugin.createErrorStatus("Cannot find resource /resources/v" + versionAsString //$NON-NLS-1$
                + "/DebugNamingCollections in platform bundle " + bundle.getSymbolicName())); //$NON-NLS-1$
        }

        return Collections.emptyList();
    }
}

package com.lorrotor.yim.core.install;

import com.lorrotor.client.common.model.ClusterLocations;
import com.lorrotor.metadata.RepoLocations;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.util.PlatformUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Utility class which determines the context and instantiates the correct {@link IInstallManager}.
 */
public class InstallManagerUtil {

    /*
     * Map of repository locations to installation managers. Using a map we ensure we only create one
     * installation manager per set of repositories.
     */
    private static final Map<String, IInstallManager> installManagerMap = new HashMap<String, IInstallManager>();

    private InstallManagerUtil() {
        //Private
    }

    /**
     * Returns an instance of the registered {@link IInstallManager}.
     * 
     * @return an implementation of an {@link IInstallManager}.
     */
    public static IInstallManager createInstallManager() {
        // Fails fast when no p2 implementation is contributed or none could be instantiated.
        final IInstallManager result = createInstallManagerFor();

        if (result == null) {
            throw new IllegalStateException("Could not create install manager");
        }

        return result;
    }

    /**
     * Create an install manager.
     * 
     * @return install manager
     */
    private static IInstallManager createInstallManagerFor() {
        return getInstallManagerImpl();
    }

    /**
     * Get the install manager implementation.
     * 
     * @return an {@link IInstallManager}.
     */
    private static IInstallManager getInstallManagerImpl() {
        // Only the p2 implementation is looked up; an update manager contribution is never chosen
        // here.
        return createInstallManagerForImplementation(IInstallManager.EXT_VAL_IMPLEMENTATION_P2);
    }

    /**
     * Create an installation manager that matches the given type.
     * 
     * @param type the type of the installation manager
     * @return the implementation or null if the software is absent
     */
    private static IInstallManager createInstallManagerForImplementation(String type) {

        IInstallManager result = null;

        final IExtensionRegistry reg = Platform.getExtensionRegistry();
        final IConfigurationElement[] elements = reg.getConfigurationElementsFor(IInstallManager.EXT_POINT);

        // The first contribution with a matching implementation attribute that instantiates wins;
        // failures are logged and the search continues.
        for (int i = 0; result == null && i < elements.length; i++) {

            final IConfigurationElement element = elements[i];
            final String attrib = element.getAttribute(IInstallManager.EXT_ATTR_IMPLEMENTATION);

            if (type.equals(attrib)) {
                try {
                    final Object obj = element.createExecutableExtension(IInstallManager.EXT_ATTR_CLASS);
                    // A class that does not implement IInstallManager is skipped without a log
                    // entry.
                    if (obj instanceof IInstallManager) {
                        result = (IInstallManager) obj;
                    }
                } catch (CoreException cex) {
                    YimPlugin.getDefault().getLog().log(cex.getStatus());
                }
            }
        }
        return result;
    }

    /**
     * Create a singleton install manager for the given metadata base location, artifacts base location and installation location. Metadata
     * locations of different slices usually differ.
     * 
     * @param metadataURIs Base URL of the metadata
     * @param artifactsURIs Base URL of the artifacts
     * @param installSite Installation location
     * @return a singleton install manager for the given slice
     */
    public static synchronized IInstallManager createInstallManager(URI[] metadataURIs, URI[] artifactsURIs, File installSite) {
        // Managers are cached per repository set for the life of the class; a cached manager keeps
        // its first install site and a later installSite is ignored.
        IInstallManager result = installManagerMap.get(generateKey(metadataURIs, artifactsURIs));
        if (result == null) {
            result = createInstallManager();
            // Registered before it is configured; the method is synchronized, so no other caller
            // of it sees a half-set manager.
            installManagerMap.put(generateKey(metadataURIs, artifactsURIs), result);
            result.setRepositoryURIs(metadataURIs, artifactsURIs);
            result.setInstallSite(installSite);
        }

        return result;
    }

    /**
     * Order-independent key: metadata [b, a] and artifacts [c] give "[a, b],[c]", the same as [a,
     * b] and [c].
     */
    private static String generateKey(URI[] metadataURIs, URI[] artifactsURIs) {
        // Copied into new lists because sorting an Arrays.asList view would reorder the caller's
        // array.
        List<URI> metadatas = new ArrayList<URI>(Arrays.asList(metadataURIs));
        List<URI> artifacts = new ArrayList<URI>(Arrays.asList(artifactsURIs));
        Collections.sort(metadatas);
        Collections.sort(artifacts);
        return metadatas + "," + artifacts;
    }

    /**
     * Create install manager for given slice, cluster location and install location.
     * 
     * @param slice the slice of the platform
     * @param clusterLocations the locations of the update sites
     * @param installLocation the installation location
     * @return install manager
     */
    public static IInstallManager createInstallManagerForSlice(ISlice slice, ClusterLocations clusterLocations, File installLocation) {
        RepoLocations locations = new RepoLocations(clusterLocations, PlatformUtil.getInstance());
        return createInstallManager(locations.computeMetadataRepos(slice), locations.computeArtifactRepos(slice), installLocation);
    }

    /**
     * Creates an install manager for use offline, where no repos need be installed and the planner does nothing (selections are not
     * permitted offline).
     * 
     * @return a noop install manager
     */
    public static IInstallManager createOfflineInstallManager() {
        // Each call returns a new manager with an empty installation; these are not kept in the
        // map.
        return new NOOPInstallManager(new HashSet<ILorrotorInstallable>());
    }

    /**
     * Creates an install manager that has not been initialized with any repositories.
     * 
     * @return a noop install manager
     */
    public static IInstallManager createUninitialedInstallManager() {
        return new NOOPInstallManager(new HashSet<ILorrotorInstallable>());
    }

}

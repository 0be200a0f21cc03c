/*
 * Collects repository URIs from the shared cluster locations and, for artifact lookups only, a
 * local bundle pool. Each compute call starts an empty list, fills it through the private helpers
 * and copies it into an array, so the order of adding is the order of the returned repositories.
 */
package com.lorrotor.metadata;

import com.lorrotor.client.common.ServerLocations;
import com.lorrotor.client.common.model.ClusterLocations;
import com.lorrotor.client.common.util.BundlePoolLocation;
import com.lorrotor.client.common.util.IPlatformUtil;
import com.lorrotor.model.ISlice;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class RepoLocations {

    private final IPlatformUtil platformUtil;

    private final ClusterLocations clusters;

    public RepoLocations(ClusterLocations clusters, IPlatformUtil platformUtil) {

        this.clusters = clusters;
        this.platformUtil = platformUtil;
    }

    public URI[] computeMetadataRepos(ISlice slice) {

        List<URI> result = new ArrayList<URI>();
        addClusters(result);

        return result.toArray(new URI[result.size()]);
    }

    public URI[] computeArtifactRepos(ISlice slice) {
        List<URI> result = new ArrayList<URI>();

        // The bundle pool is added before the clusters, so when present it is the first artifact
        // repository returned.
        addBundlePool(result);
        addClusters(result);

        return result.toArray(new URI[result.size()]);
    }

    static URI computeSlicesRoot(java.net.URI serverURI) {

        return ServerLocations.getSlicesRootURI(serverURI);
    }

    private void addClusters(List<URI> result) {

        // Without cluster locations nothing is added, so computeMetadataRepos then returns an
        // empty array.
        if(clusters == null) {
            return;
        }

        for(URI each : clusters.getLocations()) {

            result.add(each);
        }
    }

    private void addBundlePool(List<URI> result) {

        // The bundle pool is only used as an artifact repository, never as a
        // metadata repository.

        if(platformUtil.isLocalProfileYIM() || platformUtil.isLorrotorLauncher()) {
            result.add(BundlePoolLocation.getBundlePool().toURI());
        }
    }
}

/*
 * Builds slice URIs on the server by joining strings under a slices root, so the root must end
 * with a slash.
 */
package com.lorrotor.metadata;

import com.lorrotor.model.ISlice;

import java.net.URI;
import java.net.URISyntaxException;

public class RepoUtil {

    static URI computeSliceURIOnServer(URI slicesRoot, ISlice slice) {

        URI result = null;

        String location = slicesRoot.toString();
        location += slice.getSliceID().getID() + "/";

        try {

            result = new URI(location);

        } catch(URISyntaxException e) {

            // A malformed location is only printed, and the method then returns null.
            e.printStackTrace();
        }

        return result;
    }

    static URI constructAdditionsURI(URI slicesRoot, ISlice slice) {

        URI prefix = computeSliceURIOnServer(slicesRoot, slice);

        try {
            return new URI(prefix.toString() + "additions/");

        } catch(URISyntaxException e) {

            throw new IllegalStateException("can not happen");
        }
    }
}

package com.lorrotor.yim.core.algs;

/**
 * Describes an implementation of the <code>IDependencyFinder</code> interface which
 * is contributed to the algorithms extension point.
 */
class DependencyFinderDescriptor {

    /**
     * The loader passes a non-null id and never a null name, since it substitutes "".
     */
    DependencyFinderDescriptor(String id, String name, IDependencyFinder dependencyFinder) {
        this.id = id;
        this.name = name;
        this.dependencyFinder = dependencyFinder;
    }

    IDependencyFinder getDependencyFinder() {
        return dependencyFinder;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    private final String id;
    private final String name;
    private final IDependencyFinder dependencyFinder;
}

/*
 * Immutable holder for one contributed object action: its id, its label, the class name of the
 * objects it targets and the IActionDelegate that runs it.
 */
package com.lorrotor.yim.ui.base.internal;

import org.eclipse.ui.IActionDelegate;

public class ObjectContribution {

    private final String objectClass;
    private final IActionDelegate delegate;
    private final String id;
    private final String label;

    /**
     * Arguments are stored as given, with no checks; id comes before objectClass in this parameter
     * list.
     */
    public ObjectContribution(String id, String objectClass, String label, IActionDelegate delegate) {
        this.id = id;
        this.objectClass = objectClass;
        this.label = label;
        this.delegate = delegate;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public IActionDelegate getActionDelegate() {
        return delegate;
    }

    public String getObjectClassName() {
        return objectClass;
    }

}

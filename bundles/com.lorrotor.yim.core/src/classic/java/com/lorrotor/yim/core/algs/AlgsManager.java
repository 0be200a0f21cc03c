package com.lorrotor.yim.core.algs;

import com.lorrotor.yim.core.YimPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;

/**
 * Manager for plug-in elements of extension point <code>com.lorrotor.yim.core.algs</code>.
 * That point is used to plug in implementation of algorithms used by YIM which have a
 * certain degree of complexity. It should not be used for elements <i>configuring</i>
 * the behaviour of YIM, in other ways than by changing the set of elements which implement
 * some algorithm.<br>
 * In cases where more than one element is found, the first one is selected. If no element is
 * found, the default (dummy) implementation is applied. By contract, this implementation should
 * ignore all requests, thus trying to limit the impact of a problem of this kind.
 * <br>
 * Shall be loaded lazily.     
 */
public class AlgsManager {

    private static final String EXTENSION_PT_ALGS = "com.lorrotor.yim.core.algs"; //$NON-NLS-1$
    private static final String ELEM_DEPENDENCY_FINDER = "dependencyFinder"; //$NON-NLS-1$
    private static final String ELEM_AUTO_SELECTOR = "autoSelector"; //$NON-NLS-1$
    private static final String ATT_ID = "id"; //$NON-NLS-1$
    private static final String ATT_NAME = "name"; //$NON-NLS-1$
    private static final String ATT_CLASS = "class"; //$NON-NLS-1$
    private static final String ATT_DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String PREF_PREFIX = "AutoSelector_"; //$NON-NLS-1$

    /**
     * Created lazily by getInstance; the synchronized method keeps it to one instance.
     */
    private static AlgsManager _instance;

    /**
     * Keyed by contribution id; a later contribution with the same id replaces the earlier one.
     */
    private Map dependencyFinders = new HashMap();
    private Map autoSelectors = new HashMap();

    private IDependencyFinder selectedDependencyFinder;


    private AlgsManager() {
        // Loading must come first because the selection picks from the loaded map.
        loadAlgs();
        selectDependencyFinder();
    }

    /**
     * Returns the single instance of this class.  
     */
    public synchronized static AlgsManager getInstance() {
        if (_instance == null) {
            _instance = new AlgsManager();
        }
        return _instance;
    }

    /**
     * Returns the selected dependency finder; never <code>null</code>.
     */
    public IDependencyFinder getDependencyFinder() {
        // Never null, since selectDependencyFinder falls back to the dummy when nothing was
        // loaded.
        return selectedDependencyFinder;
    }

    /**
     * Returns all found implementations of the dependency finder interface.
     */
    public IDependencyFinder[] getAllDependencyFinders() {
        // The order is HashMap iteration order, not contribution order.
        List list = new ArrayList();
        for (Iterator it = dependencyFinders.values().iterator(); it.hasNext();) {
            DependencyFinderDescriptor desc = (DependencyFinderDescriptor) it.next();
            list.add(desc.getDependencyFinder());
        }
        IDependencyFinder[] result = new IDependencyFinder[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * Returns the dependency finder with the specified id,
     * or <code>null</code> if there is no implementation with this id.
     */
    public IDependencyFinder getDependencyFinder(String id) {
        IDependencyFinder result = null;
        if (id != null) {
            DependencyFinderDescriptor desc = (DependencyFinderDescriptor) dependencyFinders.get(id);
            if (desc != null) {
                result = desc.getDependencyFinder();
            }
        }
        return result;
    }

    /**
     * Returns all found auto selectors. The elements are sorted by id.
     */
    public AutoSelector[] getAllAutoSelectors() {
        // The ids are never null here, because only contributions with an id are registered, so
        // sortById cannot fail on them.
        AutoSelector[] result = new AutoSelector[autoSelectors.size()];
        autoSelectors.values().toArray(result);
        sortById(result);
        return result;
    }

    /**
     * Returns the auto selector with the specified identifier, or <code>null</code>
     * if there is no auto selector with this identifier.
     */
    public AutoSelector getAutoSelector(String id) {
        AutoSelector result = null;
        if (id != null) {
            result = (AutoSelector) autoSelectors.get(id);
        }
        return result;
    }

    /**
     * Chooses the active dependency finder. If there is more than one implementation of
     * this interface, choice is made in an unspecified way (the iteration order
     * of a map). In the absence of installed implementations
     * a dummy implementation is applied - this one allows the system to operate in a 
     * degenerate way. 
     */
    private void selectDependencyFinder() {
        // "First" means first in HashMap iteration, so with several finders the chosen one may
        // vary between runs.
        Iterator it = dependencyFinders.values().iterator();
        if (it.hasNext()) {
            DependencyFinderDescriptor desc = (DependencyFinderDescriptor) it.next();
            selectedDependencyFinder = desc.getDependencyFinder();
        } else {
            this.selectedDependencyFinder = new DummyDependencyFinder();
        }
    }

    private void loadAlgs() {
        IConfigurationElement[] elems = getConfigElems();
        for (int i = 0; i < elems.length; ++i) {
            // Elements with any other name are ignored.
            if (ELEM_DEPENDENCY_FINDER.equals(elems[i].getName())) {
                loadDependencyFinder(elems[i]);
            } else if (ELEM_AUTO_SELECTOR.equals(elems[i].getName())) {
                loadAutoSelector(elems[i]);
            }
        }
    }

    private IConfigurationElement[] getConfigElems() {
        // Without an extension registry nothing is loaded, and the dummy finder is selected.
        IConfigurationElement[] result = new IConfigurationElement[0];
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        if (reg != null) {
            result = reg.getConfigurationElementsFor(EXTENSION_PT_ALGS);
        }
        return result;
    }

    private void loadDependencyFinder(IConfigurationElement configElem) {
        try {
            String id = configElem.getAttribute(ATT_ID);
            String name = configElem.getAttribute(ATT_NAME);
            // A missing name becomes "", so a descriptor never holds a null name.
            if (name == null) {
                name = ""; //$NON-NLS-1$
            }
            Object obj = configElem.createExecutableExtension(ATT_CLASS);
            // Objects of the wrong type, or without an id, are dropped without a log entry.
            if (obj instanceof IDependencyFinder && id != null) {
                IDependencyFinder finder = (IDependencyFinder) obj;
                DependencyFinderDescriptor desc =
                    new DependencyFinderDescriptor(id, name, finder);
                dependencyFinders.put(id, desc);
            }
        } catch (CoreException cex) {
            YimPlugin.getDefault().getLog().log(cex.getStatus());
        }
    }

    private void loadAutoSelector(IConfigurationElement configElem) {
        try {
            String id = configElem.getAttribute(ATT_ID);
            String name = configElem.getAttribute(ATT_NAME);
            String description = configElem.getAttribute(ATT_DESCRIPTION);
            Object obj = configElem.createExecutableExtension(ATT_CLASS);
            if (obj instanceof AutoSelector && id != null) {
                AutoSelector autoSelector = (AutoSelector) obj;
                configureAutoSelector(autoSelector, id, name, description);
            }
        } catch (CoreException cex) {
            YimPlugin.getDefault().getLog().log(cex.getStatus());
        }
    }

    private void configureAutoSelector(AutoSelector autoSelector, String id, String name, String description) {
        // The id must be set before connectPreference, which derives the preference key from it.
        autoSelector.setId(id);
        // A missing name or description leaves the selector's own value unchanged.
        if (name != null) {
            autoSelector.setName(name);
        }
        if (description != null) {
            autoSelector.setDescription(description);
        }
        connectPreference(autoSelector);
        autoSelectors.put(id, autoSelector);
    }

    private void connectPreference(AutoSelector autoSelector) {
        // e.g. the id "nl1" gives the key "AutoSelector_nl1".
        final String prefKey = PREF_PREFIX + autoSelector.getId();
        // A stored value overrides the selector's initial state; otherwise that state becomes the
        // default.
        if (getPrefs().contains(prefKey)) {
            boolean enabled = getPrefs().getBoolean(prefKey);
            autoSelector.setEnabled(enabled);
        } else {
            // Only a default is written here; an explicit value appears once the listener records
            // a change.
            getPrefs().setDefault(prefKey, autoSelector.isEnabled());
            YimPlugin.getDefault().savePluginPreferences();
        }
        // Every enable or disable is written and saved immediately; prefKey is final so the
        // listener can capture it.
        autoSelector.addListener(new IAutoSelectorListener() {
            public void autoSelectorChanged(boolean enabled) {
                Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
                prefs.setValue(prefKey, enabled);
                YimPlugin.getDefault().savePluginPreferences();
            }
        });
    }

    private Preferences getPrefs() {
        return YimPlugin.getDefault().getPluginPreferences();
    }

    private void sortById(AutoSelector[] selectors) {
        Arrays.sort(selectors, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                AutoSelector as1 = (AutoSelector) obj1;
                AutoSelector as2 = (AutoSelector) obj2;
                // Case-sensitive String order, so "Z" sorts before "a".
                return as1.getId().compareTo(as2.getId());
            }
        });
    }

    /**
     * Fallback that ignores every request by returning empty results.
     */
    private final class DummyDependencyFinder
            implements IDependencyFinder {

        public Object[] findDependencies(Object[] elements, IDistributionLiaison distLiaison, ITargetLiaison targetLiaison, AutoSelector autoSelector, IProgressMonitor monitor) throws CoreException {
            return new Object[0];
        }

        public Set findFirstLevelDependencies(Object[] elements, IDistributionLiaison dist, ITargetLiaison target, AutoSelector autoSelector) throws CoreException {
            // A shared immutable empty set; callers must not add to it.
            return Collections.EMPTY_SET;
        }

        public Set findDependents(Object[] candidates, Object[] elements, ITargetLiaison targetLiaison, IProgressMonitor monitor) {
            return Collections.EMPTY_SET;
        }
    }

}

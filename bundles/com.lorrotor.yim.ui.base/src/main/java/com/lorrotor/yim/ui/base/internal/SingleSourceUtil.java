/*
 * Static lookup of the IRxPSingleSource implementation contributed through the singlesource
 * extension point.
 */
package com.lorrotor.yim.ui.base.internal;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.IRxPSingleSource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class SingleSourceUtil {

    /**
     * Do not instantiate this class.
     */
    private SingleSourceUtil() {
        super();
    }

    /**
     * @return the implementation registered via the
     * 'com.lorrotor.yim.ui.base.singlesource' extension point.
     */
    public static IRxPSingleSource getImpl() {

        IRxPSingleSource result = null;

        IExtensionRegistry reg = Platform.getExtensionRegistry();
        String extPoint = "com.lorrotor.yim.ui.base.singlesource"; //$NON-NLS-1$
        IConfigurationElement[] elements = reg.getConfigurationElementsFor(extPoint);
        // Elements are tried in registry order until one yields an IRxPSingleSource. A
        // CoreException is logged and the loop moves on, and objects of any other type are
        // dropped. Nothing is cached, so each call creates the extension again.
        for (int i = 0; (result == null) && (i < elements.length); i++) {
            IConfigurationElement element = elements[i];

            try {
                String attClass = "class"; //$NON-NLS-1$
                Object obj = element.createExecutableExtension(attClass);
                if (obj instanceof IRxPSingleSource) {
                    result = (IRxPSingleSource) obj;
                }
            } catch (CoreException cex) {
                YimPlugin.getDefault().getLog().log(cex.getStatus());
            }
        }

        // Having no element, or none that produces the right type, ends in a RuntimeException
        // rather than a null result.
        if (result == null) {
            throw new RuntimeException("Internal error: No RxP Single Source implementation could be acquired.");
        }

        return result;
    }

}

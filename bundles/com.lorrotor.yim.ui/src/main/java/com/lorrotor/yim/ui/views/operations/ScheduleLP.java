package com.lorrotor.yim.ui.views.operations;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.target.TargetAnalyzer;
import com.lorrotor.yim.core.util.DependencyFinderUtil;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.views.YIMLabelProvider;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.update.core.IFeatureReference;

/**
 * Internal class for providing images and fonts for schedule elements. 
 */
class ScheduleLP extends YIMLabelProvider implements IFontProvider {
    private final TreeViewer viewer;
    /**
     * Created lazily on first use and owned by this provider; released in dispose.
     */
    private Font boldFont;
    
    /**
     * Creates a new ScheduleLP.
     * @param viewer The viewer that uses this label provider.
     */
    ScheduleLP(TreeViewer viewer) {
        this.viewer = viewer;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element) {
        Image result = null;
        if (element instanceof IFeatureReference) {
            IFeatureReference ref = (IFeatureReference) element;
            result = getFeatureImage(ref);
        } else if (element instanceof IGroup) {
            result = UIImages.getPlatformImage(ISharedImages.IMG_OBJ_FOLDER);
        }
        return result;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
     */
    public void dispose() {
        // Only the font this provider created is disposed, never the control's own font.
        if (boldFont != null) {
            boldFont.dispose();
        }
        super.dispose();
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
     */
    public Font getFont(Object element) {
        Font result = null;
        // Explicitly selected elements are drawn bold. Null means the viewer's default font is
        // used.
        if (OperationManager.getInstance().isExplicitelySelected(element)) {
            result = getBoldFont();
        }
        return result;
    }
    
    /**
     * Returns the image for a feature reference element.
     * @param ref The reference to find the image for.
     * @return The corresponding image or <code>null</code>.
     */
    private Image getFeatureImage(IFeatureReference ref) {
        String id = ModelUtil.getFeatureId(ref);
        boolean installed = 
            TargetAnalyzer.getInstance().isInstalled(id);
        // Default image for features that are neither installed nor secondary.
        String key = "OBJ_FEATURE_REF";
        if (installed) {
            PluginVersionIdentifier version = ModelUtil.getFeatureVersion(ref);
            boolean upToDate = 
                TargetAnalyzer.getInstance().isUpToDate(id, version);
            // For installed features the version comparison decides between the installed and
            // updatable images. The secondary check applies only to features that are not
            // installed.
            key = upToDate ? "OBJ_INSTALLED_FEATURE" : "OBJ_UPDATABLE_FEATURE";
        } else if (DependencyFinderUtil.isSecondaryFeature(ref)) {
            key = "OBJ_SECONDARY_FEATURE";
        }
        return UIImages.getImage(key);
    }
    
    /**
     * Creates or returns the bold font for the viewer this label provider is connected to.
     * @return The bold font for the viewer.
     */
    private Font getBoldFont() {
        // The bold font is built once. Without a viewer, or with a disposed control, null is
        // returned and the default font applies.
        if (boldFont == null && viewer != null && !viewer.getControl().isDisposed()) {
            Font font = viewer.getControl().getFont();
            FontData[] fontDatas = font.getFontData();
            for (int i = 0; i < fontDatas.length; i++) {
                // Only the style changes, so the bold font keeps the control's face and height.
                fontDatas[i].setStyle(SWT.BOLD);
            }
            // A new SWT font allocates a system resource on the control's display; it stays valid
            // until dispose releases it.
            boldFont = new Font(viewer.getControl().getDisplay(), fontDatas);
        }
        return boldFont;
    }
}

package com.lorrotor.yim.ui.base.internal.labelprovider;

import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.internal.labelprovider.highlight.IHighlightDetector;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * <p>
 * Decorating label provider that injects styles (only boldface at the moment)
 * into a label provider.
 *
 */
public class BoldLabelProvider extends LabelProvider implements IFontProvider {

	private final ILabelProvider delegateLP;
	private final IHighlightDetector highlightDetector;
	private final Viewer viewer;
	private Font boldFont;
	/**
	 * Description of a bold font
	 */
	private FontDescriptor newBoldFontDescriptor;
	/**
	 * The default font
	 */
	private Font defaultFont;
	/**
	 * Description of the default font
	 */
	private FontDescriptor newDefaultFontDescriptor;

	private IHighlightDetector selectedDetector;



	/**
	 * The viewer's control must already exist, since a dispose listener is registered on it here.
	 */
	public BoldLabelProvider(final Viewer viewer, final ILabelProvider delegateLP, final IHighlightDetector highlightDetector,
			final IHighlightDetector selectedDetector) {
		super();
		this.delegateLP = delegateLP;
		this.viewer = viewer;
		this.highlightDetector = highlightDetector;
		this.selectedDetector = selectedDetector;
		// This ensures that the created fonts get properly disposed
		viewer.getControl().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent event) {
				// Frees the fonts when the viewer's control goes away, so this may run in addition
				// to the viewer's own dispose call.
				dispose();
			}

		});
	}



	/**
	 * Returns the current text to display, may be null.
	 *
	 * @param element
	 * @return String the current text to display
	 */
	@Override
	public String getText(final Object element) {
		String result = delegateLP.getText(element);
		// The delegate is always asked first; profile customizations then show their toString()
		// instead.
		if (element instanceof ProfileCustomization) {
			result = element.toString();
		}
		return result;
	}



	/**
	 * Returns the current image to display, may be null.
	 *
	 * @param element
	 * @return Image the current image to display
	 */
	@Override
	public Image getImage(final Object element) {
		// Visualize selected objects
		if (selectedDetector.isHighlight(element)) {
			// The selected icon takes precedence over the profile-customization icon.
			return UIImages.getImage("OBJ_INSTALLED_FEATURE");
		} else if (element instanceof ProfileCustomization) {
			return UIImages.getImage("PROFILE_CONFIGURATION");
		} else {
			return delegateLP.getImage(element);
		}
	}



	/**
	 * Returns the font for the given elements
	 *
	 * @return the font for the given element, or null
	 * to use the default font
	 */
	public Font getFont(final Object element) {
		// Returns an explicit normal-style font rather than null; both fonts are null once the
		// control is disposed.
		Font result = getDefaultFont();
		if (highlightDetector.isHighlight(element)) {
			result = getBoldFont();
		}
		return result;
	}



	/**
	 * Disposes any created resources
	 */
	@Override
	public void dispose() {
		// Dispose any created bold resources:
		if (boldFont != null) {
			// Each font is destroyed through the descriptor that created it; resetting the field
			// makes a second dispose call a no-op.
			newBoldFontDescriptor.destroyFont(boldFont);
			boldFont = null;
		}
		// Dispose any created default font resources:
		if (defaultFont != null) {
			newDefaultFontDescriptor.destroyFont(defaultFont);
			defaultFont = null;
		}
		super.dispose();
	}

	/**
	 * Returns a bold font for tree elements. The created font is disposed
	 * in the dispose method.
	 * This implementation determines the current font data and changes the style to bold.
	 *
	 * @return Font
	 */
	private Font getBoldFont() {
		if (boldFont == null) {
			// Nothing is created after the control is disposed, and null is returned.
			if (viewer != null && (! viewer.getControl().isDisposed())) {
				Font font = viewer.getControl().getFont();
				// Built from the control's font at first use and then cached, so later changes to
				// the control's font are not picked up.
				FontDescriptor fd = FontDescriptor.createFrom(font.getFontData());
				newBoldFontDescriptor = fd.setStyle(SWT.BOLD);
				boldFont = newBoldFontDescriptor.createFont(viewer.getControl().getDisplay());
			}
		}
		return boldFont;
	}



	/**
	 * Returns a default font for tree elements. The created font is disposed
	 * in the dispose method.
	 * This implementation determines the current font data and changes the style to normal.
	 *
	 * @return Font
	 */
	private Font getDefaultFont() {
		if (defaultFont == null) {
			if (viewer != null && (! viewer.getControl().isDisposed())) {
				Font font = viewer.getControl().getFont();
				FontDescriptor fd = FontDescriptor.createFrom(font.getFontData());
				newDefaultFontDescriptor = fd.setStyle(SWT.NORMAL);
				defaultFont = newDefaultFontDescriptor.createFont(viewer.getControl().getDisplay());
			}
		}
		return defaultFont;
	}

}

package com.lorrotor.yim.ui.rcp.internal.views.welcome;

import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.UITexts;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.IPage;

/**
 * Implements the start page that is used by the {@link WelcomeView}.
 * 
 */
public class WelcomeStartPage implements IPage {
	/**
	 * The array order is the top-to-bottom order of the links. These instances are shared by every
	 * page.
	 */
	private static final IWelcomeEntry[] ENTRIES = new IWelcomeEntry[] { new LorrotorAccountWelcomeEntry(), new ProxyWelcomeEntry(),
			new HomePageWelcomeEntry() };

	private Composite control;

	/**
	 * initParent must run first, because the children below use GridData, which needs a GridLayout
	 * on the parent.
	 */
	public void createControl(Composite book) {
		Composite parent = control = new Composite(book, SWT.NONE);
		initParent(parent);
		createTitle(parent);

		createLabel(parent, UITexts.welcomeStartPage_message);

		Composite linkGroup = createLinkComposite(parent);

		for (int i = 0; i < ENTRIES.length; ++i)
			createLink(ENTRIES[i], linkGroup);
	}

	public void dispose() {
		// Nothing to do here.
	}

	public Control getControl() {
		return control;
	}

	public void setActionBars(IActionBars actionBars) {
	}

	public void setFocus() {
	}

	private void createLabel(Composite parent, String text) {
		Label result = new Label(parent, SWT.WRAP);
		result.setForeground(UIPlugin.getFgColor());
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);

		result.setLayoutData(labelData);
		result.setText(text);
	}

	private void initParent(Composite parent) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		parent.setLayout(gridLayout);
	}

	private void createTitle(Composite parent) {
		Label titleLabel = new Label(parent, SWT.NONE);
		titleLabel.setForeground(UIPlugin.getFgColor());
		titleLabel.setText(UITexts.welcomeStartPage_title);
		titleLabel.setFont(JFaceResources.getBannerFont());
	}

	/**
	 * This overload takes the parent first, which distinguishes it from createLink(IWelcomeEntry,
	 * Composite) below.
	 */
	private Link createLink(Composite parent, String text, String toolTip) {
		Link result = new Link(parent, SWT.NONE);
		GridData linkData = new GridData(GridData.FILL_HORIZONTAL);
		result.setLayoutData(linkData);
		result.setText(text);
		result.setToolTipText(toolTip);

		return result;
	}

	private Composite createLinkComposite(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		result.setLayout(gridLayout);
		// The link group grabs all remaining space in both directions under the message label.
		GridData ngd = new GridData(SWT.FILL, SWT.FILL, true, true);
		result.setLayoutData(ngd);

		return result;
	}

	/**
	 * Each entry gets its own row composite. New entries use two columns, with the icon first and
	 * then the link; others use a single column.
	 */
	private void createLink(final IWelcomeEntry entry, Composite parent) {
		Composite comp;

		if (entry.isNew()) {
			comp = createComposite(parent, 2);

			// show a "new" icon because this is a new feature
			Label lblNew = new Label(comp, SWT.NONE);
			lblNew.setImage(UIImages.getImage("EXTRAS_NEW"));
		} else
			comp = createComposite(parent, 1);

		Link link = createLink(comp, entry.getLinkText(), entry.getLinkTooltip());
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				entry.execute();
			}
		});
	}

	/**
	 * Creates a composite that is used to stack links vertically. Make sure
	 * that you use the composite's grid layout appropriately if you want to add
	 * more than one control to the composite.
	 * 
	 * @param linkGroup
	 *            The link group that contains all the links.
	 * @param cols
	 *            The number of columns to be shown by the new composite.
	 * @return Returns a new composite that's properly set up. Will never return
	 *         <code>null</code>.
	 */
	private Composite createComposite(Composite linkGroup, int cols) {
		Composite result = new Composite(linkGroup, SWT.NONE);
		GridLayout gridLayout = new GridLayout(cols, false);
		// Zero margins keep the nested rows aligned with the title and message above them.
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		result.setLayout(gridLayout);
		return result;
	}
}

/*
 * Gives a Text field placeholder behaviour: the message shows in a grey colour while the field
 * holds it, vanishes on focus and returns when focus leaves with too little typed.
 */
package com.lorrotor.yim.ui.base.internal.views.standalone;

import com.lorrotor.yim.ui.base.UIPlugin;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Text;

public class TextUtil {

	public static void displayDefaultMessageInText(final Text text, final String message,
			final int minLength) {
		// Registered before setText(message), so the initial message already gets the grey colour;
		// any other text gets the normal foreground.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				Color newForeground = UIPlugin.getFgColor();
				if (message.equals(text.getText())) {
					newForeground = UIPlugin.getDisabledLinkFgColor();
				}
				text.setForeground(newForeground);
			}
		});
		text.setText(message);
		text.addFocusListener(new FocusAdapter() {
			public void focusGained(final FocusEvent event) {
				if (text.getText().equals(message)) {
					text.setText("");
				}
			}

			public void focusLost(final FocusEvent event) {
				// Trims before comparing: with minLength 2, "a " trims to one character and the
				// message is restored. The reset runs later through asyncExec and skips a field
				// disposed in between.
				if (text.getText().trim().length() < minLength) {
					event.display.asyncExec(new Runnable() {
						public void run() {
							if (!text.isDisposed()) {
								text.setText(message);
							}
						}
					});
				}
			}
		});
	}

}

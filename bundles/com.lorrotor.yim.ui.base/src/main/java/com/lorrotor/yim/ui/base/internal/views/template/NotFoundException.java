/*
 * Checked exception carrying no message or extra data.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

public class NotFoundException extends Exception{
	
	private static final long serialVersionUID = -6374176612848631028L;
}

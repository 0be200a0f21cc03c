package com.lorrotor.yim.ui.internal.views.welcome;

/**
 * Interface for an entry on the welcome page.
 * 
 */
public interface IWelcomeEntry {

    /**
     * @return <code>true</code> if the entry should get the <em>new</em> icon
     */
    boolean isNew();

    /**
     * @return the link text
     */
    String getLinkText();

    /**
     * @return the link tooltip
     */
    String getLinkTooltip();

    /**
     * Executes the link
     */
    void execute();

}

/*
 * A mutable holder for the values entered while saving a template: name, folder, description,
 * replacement scenario, save-new flag and profile type. The three strings start empty rather than
 * null, the replacement and type start null, and saveNew starts false.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.client.common.model.IScenario;
import com.lorrotor.model.LorrotorProfile;

public class TemplateMetadataInfo {
    private String name = "";
    private String folder = "";
    private String desc = "";
    private IScenario replacement;
    private boolean saveNew;
    private LorrotorProfile.Type type;

    public void setReplacementProfile(IScenario element)  {
        this.replacement = element;
    }
    
    public IScenario getReplacementProfile() {
        return replacement;
    }

    public void setGroup(String group) {
        // The value given as a group is stored as the folder and is read back through getFolder.
        this.folder = group;
    }

    public String getFolder() {
        return folder;
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    public String getDescription() {
        return desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @deprecated always returns false
     */
    @Deprecated
    public boolean isEditing() {
        return false;
    }

    public void setSaveNew(boolean value) {
        saveNew = value;
    }
    
    /**
     * Getter for the flag set by setSaveNew.
     */
    public boolean saveNew() {
        return saveNew;
    }

    public LorrotorProfile.Type getType() {
        return type;
    }

    public void setType(LorrotorProfile.Type type) {
        this.type = type;
    }
}

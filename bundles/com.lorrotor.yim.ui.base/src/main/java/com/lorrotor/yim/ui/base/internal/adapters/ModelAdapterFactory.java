/*
 * Maps model objects to the IWorkbenchAdapter that tree viewers use for labels, icons and
 * children. It answers null for any other adapter type or unknown object. Each adapter is created
 * once per factory and shared by all objects of its kind, so caching adapters keep their state for
 * the factory's lifetime: the managed profiles cache and the group maps of my and public profiles.
 * showFeatureId is a separate static helper that reads a boolean preference from the UI plugin
 * store.
 */
package com.lorrotor.yim.ui.base.internal.adapters;

import com.lorrotor.client.common.model.ManagedProfiles;
import com.lorrotor.client.common.model.MyProfiles;
import com.lorrotor.client.common.model.PublicProfiles;
import com.lorrotor.client.common.model.TeamProfiles;
import com.lorrotor.model.IMonsoonCategory;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.Place;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.views.scenario.IGroup;
import com.lorrotor.yim.ui.base.internal.views.scenario.ProfilesContentProvider;
import com.lorrotor.yim.ui.base.internal.views.schedule.DependenciesGroup;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Adapter factory for presentation of model objects in TreeViewers.
 */
public class ModelAdapterFactory implements IAdapterFactory {

  private final IWorkbenchAdapter sliceComponentAdapter = new SliceComponentAdapter();
  private final IWorkbenchAdapter sliceCategoryAdapter = new SliceCategoryAdapter();
  private final IWorkbenchAdapter lorrotorInstallableAdapter = new LorrotorInstallableAdapter();
  private final IWorkbenchAdapter loginHintAdapter = new LoginHintAdapter();
  private final IWorkbenchAdapter myProfilesAdapter = new MyProfilesAdapter();
  private final IWorkbenchAdapter teamAdapter = new TeamAdapter();
  private final IWorkbenchAdapter teamProfilesAdapter = new TeamProfilesAdapter();
  private final IWorkbenchAdapter publicProfilesAdapter = new PublicProfilesAdapter();
  private final IWorkbenchAdapter managedProfilesAdapter = new ManagedProfilesAdapter();
  private final IWorkbenchAdapter scenarioAdapter = new ProfileAdapter();
  private final IWorkbenchAdapter groupAdapter = new GroupAdapter();
  private final IWorkbenchAdapter placeAdapter = new PlaceAdapter();
  private final IWorkbenchAdapter dependenciesGroupAdapter = new DependenciesGroupAdapter();

  public Object getAdapter( Object adaptableObject, Class adapterType ) {
    Object result = null;
    if( adapterType == IWorkbenchAdapter.class ) {
      // The order of the instanceof tests decides which adapter wins when an object implements
      // several types. Components and categories are checked first, and profiles before the
      // profile containers, groups, installables, places and teams.
      if( adaptableObject instanceof IMonsoonComponent ) {
        result = this.sliceComponentAdapter;
      } else if( adaptableObject instanceof IMonsoonCategory ) {
        result = this.sliceCategoryAdapter;
      } else if( adaptableObject instanceof DependenciesGroup ) {
        result = this.dependenciesGroupAdapter;
      } else if( adaptableObject instanceof ILorrotorProfile ) {
        result = this.scenarioAdapter;
      } else if( adaptableObject instanceof PublicProfiles ) {
        result = this.publicProfilesAdapter;
      } else if( adaptableObject instanceof ManagedProfiles ) {
        result = this.managedProfilesAdapter;
      } else if( adaptableObject instanceof MyProfiles ) {
        result = this.myProfilesAdapter;
      } else if( adaptableObject instanceof TeamProfiles ) {
        result = this.teamProfilesAdapter;
      } else if( adaptableObject instanceof IGroup ) {
        result = this.groupAdapter;
      } else if( adaptableObject instanceof ILorrotorInstallable ) {
        result = this.lorrotorInstallableAdapter;
      } else if( adaptableObject instanceof Place ) {
        result = this.placeAdapter;
      } else if( adaptableObject instanceof ITeam ) {
        result = this.teamAdapter;
      } else if( adaptableObject == ProfilesContentProvider.LOGIN_HINT ) {
        result = this.loginHintAdapter;
      }
    }
    return result;
  }

  /**
   * Lists the adapter types getAdapter can return; IWorkbenchAdapter is the only one.
   */
  public Class[] getAdapterList() {
    return new Class[]{ IWorkbenchAdapter.class };
  }


  /**
   * Per IPreferenceStore.getBoolean, returns false when the key has neither a value nor a
   * registered default.
   */
  public static boolean showFeatureId()  {
    IPreferenceStore prefs = UIPlugin.getDefault().getPreferenceStore();
    return prefs.getBoolean( "MEDIUM_SHOW_FEATURE_ID" );
  }
}

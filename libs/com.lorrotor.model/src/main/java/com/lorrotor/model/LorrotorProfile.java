/*
 * Keeps one profile's data in mutable fields whose defaults make a fresh profile usable: open
 * type, critical updates, the undefined slice, the placeholder place and empty team, component and
 * configuration lists. The component and configuration setters copy the list they get, while the
 * getters hand out the live lists, so a caller adding to them changes the profile. Ownership
 * checks compare the owner field with a user's id, and identity is the id together with the team.
 */
package com.lorrotor.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.lorrotor.model.services.ILoginManager;

/**
 * A profile as the server and the .lorrotor files hold it.
 */
public class LorrotorProfile implements ILorrotorProfile {

	/** Who may see a profile; also the kind of a user's account. */
	public enum Type {
		OPEN, PRIVATE;

		public boolean isOpenSource() {
			return this == OPEN;
		}
	}

	/**
	 * Which slice a profile follows: STICKY stays on its slice, CRITICAL takes the newest of the
	 * same major.minor.micro, SERVICE of the same major.minor, MINOR of the same major, MAJOR and
	 * ALL the newest.
	 */
	public enum UpdateStrategy {
		STICKY, CRITICAL, SERVICE, MINOR, MAJOR, ALL
	}

	private String id;
	private String name;
	private String description;
	private String folder;
	private String team;
	private String owner;
	private Collection<String> teams = new ArrayList<String>();
	private Type type = Type.OPEN;
	private String revision;
	/**
	 * Place.getSlice treats this undefined id as asking for the newest slice, so a new profile
	 * follows the latest one.
	 */
	private SliceID sliceID = SliceID.UNDEFINED;
	private PlaceID placeID = PlaceID.PLACEHOLDER;
	/**
	 * With CRITICAL as default, a profile moves only to newer slices of the same
	 * major.minor.micro.
	 */
	private UpdateStrategy updateStrategy = UpdateStrategy.CRITICAL;
	private boolean followExperimental;
	private boolean p2UIEnabled;
	private List<ILorrotorInstallable> components = new ArrayList<ILorrotorInstallable>();
	private List<ILorrotorProfileConfiguration> configurations = new ArrayList<ILorrotorProfileConfiguration>();

	public LorrotorProfile() {
	}

	public LorrotorProfile(String id) {
		this.id = id;
	}

	/**
	 * @return true if the logged in user owns this profile
	 */
	public boolean isUserDefined(ILoginManager loginManager) {
		// Short-circuits when nobody is logged in, so the user is fetched only for a logged-in
		// session.
		return loginManager.isLoggedIn() && isUserDefined(loginManager.getUser());
	}

	/**
	 * @return true if the user owns this profile
	 */
	public boolean isUserDefined(User user) {
		// False when either side is missing, so a profile with no owner belongs to nobody; the
		// match is an exact string comparison.
		return user != null && owner != null && owner.equals(user.getUserId());
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getFolder() {
		return folder;
	}

	@Override
	public void setFolder(String folder) {
		this.folder = folder;
	}

	@Override
	public String getTeam() {
		return team;
	}

	@Override
	public void setTeam(String team) {
		this.team = team;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Override
	public Collection<String> getTeams() {
		return teams;
	}

	@Override
	public void setTeams(Collection<String> teams) {
		// Null becomes a new empty list; a non-null collection is kept as given, so later changes
		// to it show here.
		this.teams = teams == null ? new ArrayList<String>() : teams;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public String getRevision() {
		return revision;
	}

	@Override
	public void setRevision(String revision) {
		this.revision = revision;
	}

	@Override
	public SliceID getSliceID() {
		return sliceID;
	}

	@Override
	public void setSliceID(SliceID sliceID) {
		// Null becomes SliceID.UNDEFINED, so getSliceID hands out an id for callers to test with
		// isUndefined.
		this.sliceID = sliceID == null ? SliceID.UNDEFINED : sliceID;
	}

	@Override
	public PlaceID getPlaceID() {
		return placeID;
	}

	@Override
	public void setPlaceID(PlaceID placeID) {
		this.placeID = placeID;
	}

	@Override
	public UpdateStrategy getUpdateStrategy() {
		return updateStrategy;
	}

	@Override
	public void setUpdateStrategy(UpdateStrategy strategy) {
		this.updateStrategy = strategy;
	}

	@Override
	public boolean getFollowExperimental() {
		return followExperimental;
	}

	@Override
	public void setFollowExperimental(boolean followExperimental) {
		this.followExperimental = followExperimental;
	}

	@Override
	public boolean getP2UIEnabled() {
		return p2UIEnabled;
	}

	@Override
	public void setP2UIEnabled(boolean enabled) {
		this.p2UIEnabled = enabled;
	}

	@Override
	public List<ILorrotorInstallable> getComponents() {
		return components;
	}

	@Override
	public List<String> getComponentIDs() {
		// Builds a new list on each call, in component order and keeping duplicates, so changes to
		// it do not reach the profile.
		List<String> result = new ArrayList<String>();
		for (ILorrotorInstallable each : components) {
			result.add(each.getId());
		}
		return result;
	}

	@Override
	public void setComponents(List<ILorrotorInstallable> components) {
		// Copies the list, so the caller's list and the profile stop sharing changes; the argument
		// must not be null, as copying reads it.
		this.components = new ArrayList<ILorrotorInstallable>(components);
	}

	@Override
	public void addComponent(ILorrotorInstallable component) {
		// Adds to the live list with no duplicate check, so one installable can appear twice.
		components.add(component);
	}

	@Override
	public List<ILorrotorProfileConfiguration> getConfigurations() {
		return configurations;
	}

	@Override
	public void setConfigurations(List<ILorrotorProfileConfiguration> configurations) {
		// Null becomes an empty list and other lists are copied, unlike setTeams, which keeps the
		// caller's collection.
		this.configurations = configurations == null ? new ArrayList<ILorrotorProfileConfiguration>() : new ArrayList<ILorrotorProfileConfiguration>(configurations);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof LorrotorProfile)) return false;
		LorrotorProfile other = (LorrotorProfile) obj;
		// Equal only with a non-null, equal id and the same team, two null teams matching; so a
		// local profile and a team profile with one id differ, and with a null id a profile equals
		// only itself.
		return id != null && id.equals(other.id) && (team == null ? other.team == null : team.equals(other.team));
	}

	@Override
	public int hashCode() {
		// Hashes the id alone, which equal profiles share; a null id hashes to zero.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		// Falls back from the name to the id, and to the text "null" when both are missing.
		return name != null ? name : String.valueOf(id);
	}
}

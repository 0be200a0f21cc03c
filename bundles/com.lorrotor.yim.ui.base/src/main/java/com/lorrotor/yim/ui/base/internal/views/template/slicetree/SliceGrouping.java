package com.lorrotor.yim.ui.base.internal.views.template.slicetree;

import com.lorrotor.model.ISlice;
import com.lorrotor.model.LorrotorProfile.UpdateStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.framework.Version;

/**
 * A tree of slices grouped by version. A part set to -1 is unset; the root has all three unset,
 * and each level down sets one more part (major, then minor, then micro). Only containers with all
 * three parts set hold slices.
 */
public class SliceGrouping implements Comparable<SliceGrouping> {
	List<SliceGrouping> children;
	List<ISlice> leafNodes;
	int major;
	int minor;
	int micro;
	protected final SliceGrouping parent;
	private SliceGrouping rootNodeProxy;

	public SliceGrouping(SliceGrouping parent) {
		children = new ArrayList<>();
		leafNodes = new ArrayList<>();
		this.parent = parent;

		major = -1;
		minor = -1;
		micro = -1;
	}

	public SliceGrouping(int major, int minor, int micro, SliceGrouping parent) {
		children = new ArrayList<>();
		leafNodes = new ArrayList<>();

		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.parent = parent;
	}

	public Collection<SliceGrouping> getChildren() {
		return children;
	}

	public SliceGrouping getParent() {
		return this.parent;
	}

	public void insert(ISlice sourceSlice) {
		insertIntoContainer(sourceSlice);
	}

	/**
	 * Inserts a slice into the matching child container, creating a new
	 * sub-container if no child matches the slice version.
	 * 
	 * @param sourceSlice
	 * @return this container if it holds leaf nodes, otherwise the child
	 *         container that received the slice
	 */
	private SliceGrouping insertIntoContainer(ISlice sourceSlice) {
		// leaf node reached
		if (hasLeafNodes()) {
			leafNodes.add(sourceSlice);
			return this;
		}

		Version currentVersion = Version.parseVersion(sourceSlice.getSliceID()
				.getID());

		for (SliceGrouping container : children) {
			if (container.contains(currentVersion)) {
				container.insert(sourceSlice);
				return container;
			}
		}

		// No child matches yet, so a child for the next unset part is added and the insert is
		// retried. For example, inserting 2.3.4 at the root adds (2,-1,-1), then (2,3,-1), then
		// the leaf (2,3,4).
		SliceGrouping container = createContainer(sourceSlice, this.major,
				this.minor, this.micro);
		return container;
	}

	/**
	 * Descends into the child containers matching the version until a
	 * container of the update strategy's level or a leaf container is reached.
	 * 
	 * @param selectionVersion
	 * @param updateStrategy
	 * @return the container found, or the deepest container reached
	 */
	public SliceGrouping findContainer(Version selectionVersion, UpdateStrategy updateStrategy) {
		
		if(equalsUpdateStrategy(updateStrategy)){
			return this;
		}		
		
		// no satisfactory container
		if (hasLeafNodes()) {
			return this;
		}

		for (SliceGrouping container : children) {
			if (container.contains(selectionVersion)) {
				return container.findContainer(selectionVersion, updateStrategy);
			}
		}

		return this;
	}

	/**
	 * Adds a sub-container for the first unset version part and inserts the
	 * slice again.
	 * 
	 * @param sourceSlice
	 * @return the container that received the slice, or null if all version
	 *         parts are set
	 */
	private SliceGrouping createContainer(ISlice sourceSlice, int major,
			int minor, int micro) {

		Version ver = Version.parseVersion(sourceSlice.getSliceID().getID());
		SliceGrouping newContainer;
		if (major == -1) {
			newContainer = new SliceGrouping(ver.getMajor(), minor, micro, this);
			this.children.add(newContainer);
			// This retry now finds the child just added through contains() and goes down into it.
			return insertIntoContainer(sourceSlice);
		}

		if (minor == -1) {
			newContainer = new SliceGrouping(ver.getMajor(), ver.getMinor(),
					micro, this);
			this.children.add(newContainer);

			return insertIntoContainer(sourceSlice);
		}

		if (micro == -1) {
			newContainer = new SliceGrouping(ver.getMajor(), ver.getMinor(),
					ver.getMicro(), this);
			this.children.add(newContainer);

			return insertIntoContainer(sourceSlice);
		}

		return null;
	}

	/**
	 * Returns true if <code>version</code> matches every set part of this
	 * container's version.
	 * 
	 * @param version
	 * @return
	 */
	public boolean contains(Version version) {
		// The root matches no version, so it never becomes a child target.
		if (this.major < 0) {
			return false;
		}

		return checkMajor(version);
	}
	
	private boolean checkMajor(Version version) {
		if (version.getMajor() == this.major) {
			if (this.minor >= 0) {
				return checkMinor(version);
			}

			return true;
		}

		return false;
	}

	private boolean checkMinor(Version version) {
		if (version.getMinor() == this.minor) {
			if (this.micro >= 0) {
				return checkMicro(version);
			}

			return true;
		}

		return false;
	}

	private boolean checkMicro(Version version) {
		if (version.getMicro() == this.micro) {
			return true;
		}

		return false;
	}

	/**
	 * This is true for every micro-level container, even while its slice list is still empty.
	 */
	public boolean hasLeafNodes() {
		if (this.major >= 0 && this.minor >= 0 && this.micro >= 0) {
			return true;
		}

		return false;
	}

	public ISlice[] getLeafNodes() {
		return this.leafNodes.toArray(new ISlice[this.leafNodes.size()]);
	}

	public String getVersion() {
		if (this.major == -1) {
			return getLatestSlice().getSliceID().getID();
		}

		if (this.minor == -1 && this.micro == -1) {
			return "" + major + ".x";
		}

		if (this.micro == -1) {
			return "" + this.major + "." + this.minor;
		}

		return "" + this.major + "." + this.minor + "." + this.micro;
	}

	/**
	 * Returns all containers in this tree whose level matches the
	 * updateStrategy parameter.
	 * 
	 * @param updateStrategy
	 * @return
	 */
	public SliceGrouping[] getGrouping(UpdateStrategy updateStrategy) {
		List<SliceGrouping> containers = new ArrayList<>();

		getServiceReleases(containers, updateStrategy);

		return containers.toArray(new SliceGrouping[containers.size()]);
	}

	/**
	 * The traversal is pre-order, so each container is listed before its descendants.
	 */
	private void getServiceReleases(List<SliceGrouping> releases,
			UpdateStrategy updateStrategy) {
		Collection<SliceGrouping> containers = getChildren();
		
		if (this.equalsUpdateStrategy(updateStrategy)) {
			releases.add(this);
		}

		for (SliceGrouping container : containers) {
			container.getServiceReleases(releases, updateStrategy);
		}
	}

	/**
	 * Returns true if this container's level corresponds to the update
	 * strategy.
	 * 
	 * @param updateStrategy
	 * @return
	 */
	private boolean equalsUpdateStrategy(UpdateStrategy updateStrategy) {
		if (this.micro >= 0) {
			if (updateStrategy.equals(UpdateStrategy.CRITICAL)
					|| updateStrategy.equals(UpdateStrategy.STICKY)) {
				return true;
			}
			return false;
		}

		if (this.minor >= 0) {
			if (updateStrategy.equals(UpdateStrategy.SERVICE)) {
				return true;
			}
			return false;
		}

		if (this.major >= 0) {
			if (updateStrategy.equals(UpdateStrategy.MINOR)) {
				return true;
			}
			return false;
		}

		if (updateStrategy.equals(UpdateStrategy.MAJOR)
				|| updateStrategy.equals(UpdateStrategy.ALL)) {
			return true;
		}

		return false;
	}

	/**
	 * Finds the container for the version and update strategy; if none of the
	 * strategy's level is found, retries with the latest slice of the
	 * container reached.
	 * 
	 * @param version
	 * @param updateStrategy
	 * @return
	 */
	public SliceGrouping getSelection(Version version, UpdateStrategy updateStrategy) {
		// The qualifier is dropped so that only major.minor.micro takes part in matching. For
		// example, 1.2.3.beta is treated as 1.2.3.
		Version currentVersion = new Version(version.getMajor(),
				version.getMinor(), version.getMicro(), "");
		SliceGrouping targetSliceGrouping = findContainer(currentVersion, updateStrategy);

		if (targetSliceGrouping == null) {
			return this;
		}

		if (targetSliceGrouping.equalsUpdateStrategy(updateStrategy)) {
			return targetSliceGrouping;
		}

		// The requested version is not in the tree below this container's level. The search is
		// retried with the newest version actually present beneath the deepest match.
		ISlice greatestSlice = targetSliceGrouping.getLatestSlice();

		currentVersion = Version.parseVersion(greatestSlice.getSliceID()
				.getID());

		targetSliceGrouping = findContainer(currentVersion, updateStrategy);

		if (targetSliceGrouping == null) {
			targetSliceGrouping = this;
		}

		return targetSliceGrouping;
	}

	/**
	 * At least one slice must sit below this container. A non-leaf container with no children has
	 * no greatest child.
	 */
	public ISlice getLatestSlice() {
		if (hasLeafNodes()) {
			return getGreatestLeafNode();
		}

		SliceGrouping greatestContainer = getGreatestChild();

		return greatestContainer.getLatestSlice();
	}

	private SliceGrouping getGreatestChild() {
		SliceGrouping greatestChild = null;
		for (SliceGrouping child : children) {
			if (greatestChild == null || child.compareTo(greatestChild) > 0) {
				greatestChild = child;
			}
		}

		return greatestChild;
	}

	private ISlice getGreatestLeafNode() {
		ISlice greatestSlice = null;
		for (ISlice slice : leafNodes) {
			// With a strict comparison, the first of several equal slices is kept.
			if (greatestSlice == null || slice.compareTo(greatestSlice) > 0) {
				greatestSlice = slice;
			}
		}

		return greatestSlice;
	}

	@Override
	public int compareTo(SliceGrouping o) {
		// An unset part (-1) sorts below any set part. Siblings differ in exactly one part.
		if (this.major < o.major) {
			return -1;
		}
		if (this.major > o.major) {
			return 1;
		}

		if (this.minor < o.minor) {
			return -1;
		}
		if (this.minor > o.minor) {
			return 1;
		}

		if (this.micro < o.micro) {
			return -1;
		}
		if (this.micro > o.micro) {
			return 1;
		}

		return 0;
	}

	/**
	 * The proxy is created once and cached, and later arguments are ignored. It copies the root's
	 * version parts but has no children. getLatestSlice is therefore delegated to the root, which
	 * getVersion() relies on because major is -1.
	 */
	public SliceGrouping getRootNodeProxy(final SliceGrouping rootNode) {		
		if(rootNodeProxy == null){
			rootNodeProxy = new SliceGrouping(rootNode.major, rootNode.minor, rootNode.micro, rootNode) {
				@Override
				public ISlice getLatestSlice() {
					return parent.getLatestSlice();
				}
	        } ;
		}
		
		return rootNodeProxy;
	}
}

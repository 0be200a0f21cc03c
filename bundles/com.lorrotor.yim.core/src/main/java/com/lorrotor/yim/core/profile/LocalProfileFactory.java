/*
 * Reads a .lorrotor file by first deciding from its text whether it is plain XML or encrypted,
 * then parsing it with external entities read as empty text. A "link" element is resolved through
 * createLink against the server; a "profile" element is built in memory by toProfile. Every
 * failure of read reaches the caller as an UnreadableProfileException. wrap and createLink give
 * LocalProfile objects without reading any file.
 */
package com.lorrotor.yim.core.profile;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.Version;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.lib.Crypt;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LocalProfile;
import com.lorrotor.model.LorrotorInstallable;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.MonsoonException;
import com.lorrotor.model.persistence.Monsoon;

/**
 * Makes local profiles: from .lorrotor files (as {@link Monsoon#serialize(ILocalProfile)} writes
 * them, plain or encrypted), from profiles on the server, and from profiles in memory.
 */
public class LocalProfileFactory {

	private static final String USERDATA = "userdata"; //$NON-NLS-1$

	/**
	 * Reads a .lorrotor file. A file that links to a profile on the server gets that profile.
	 */
	public static ILocalProfile read(File file, IMonsoon monsoon) throws UnreadableProfileException {
		ILocalProfile result;
		try {
			byte[] content = Files.readAllBytes(file.toPath());
			String text = new String(content, StandardCharsets.UTF_8).trim();
			// Text that does not start with "<" after trimming is taken as encrypted. The raw
			// bytes are decrypted, not the trimmed text.
			if (!text.startsWith("<")) { //$NON-NLS-1$
				String[] decrypted = Crypt.cdecrypt(content);
				// Only a single decrypted string is used. Any other count leaves empty text, which
				// fails to parse and ends up as an UnreadableProfileException from the catch
				// below.
				text = decrypted.length == 1 ? decrypted[0] : ""; //$NON-NLS-1$
			}
			SAXBuilder builder = new SAXBuilder();
			// Each external entity or DTD the document names is resolved to empty input, so
			// parsing never reads a file or URL it refers to.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader("")); //$NON-NLS-1$
				}
			});
			Element root = builder.build(new StringReader(text)).getRootElement();
			Element link = root.getChild("link"); //$NON-NLS-1$
			Element profile = root.getChild("profile"); //$NON-NLS-1$
			// A link wins when the root holds both a link and a profile.
			if (link != null) {
				result = createLink(link.getAttributeValue("team"), link.getAttributeValue("id"), monsoon, null); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (profile != null) {
				result = new LocalProfile(toProfile(profile));
			} else {
				throw new UnreadableProfileException(file + " holds no profile"); //$NON-NLS-1$
			}
		} catch (UnreadableProfileException e) {
			// Rethrown as is, so the general catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			// Covers I/O, decryption, parse errors and bad enum names from toProfile, keeping the
			// cause.
			throw new UnreadableProfileException("Can not read the profile " + file + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Reached only on success, so the file is recorded only on a profile that was read
		// completely.
		result.setFile(file);
		return result;
	}

	/**
	 * @param team the team whose database holds the profile; null for the user data
	 * @return the profile of the server, shared through a link
	 */
	public static ILocalProfile createLink(String team, String id, IMonsoon monsoon, IProgressMonitor monitor) throws UnreadableProfileException {
		// A link without a team attribute reads from the user's own database.
		String teamID = team == null ? USERDATA : team;
		try {
			// The server profile is wrapped with the flag set to true and the resolved team id, so
			// the result carries the team it was read from.
			return new LocalProfile(monsoon.getTeamDB(teamID).getProfile(id), true, teamID);
		} catch (MonsoonException e) {
			throw new UnreadableProfileException(e.getMessage(), e);
		}
	}

	/**
	 * @return the profile as a local profile, not yet saved
	 */
	public static ILocalProfile wrap(ILorrotorProfile profile) {
		return new LocalProfile(profile);
	}

	private static ILorrotorProfile toProfile(Element element) {
		LorrotorProfile result = new LorrotorProfile(element.getAttributeValue("id")); //$NON-NLS-1$
		result.setName(element.getAttributeValue("name")); //$NON-NLS-1$
		result.setTeam(element.getAttributeValue("team")); //$NON-NLS-1$
		result.setOwner(element.getAttributeValue("owner")); //$NON-NLS-1$
		result.setRevision(element.getAttributeValue("revision")); //$NON-NLS-1$
		// type, place and updateStrategy are set only when present. An unknown name makes valueOf
		// throw IllegalArgumentException, which fails the whole read.
		if (element.getAttributeValue("type") != null) result.setType(LorrotorProfile.Type.valueOf(element.getAttributeValue("type"))); //$NON-NLS-1$ //$NON-NLS-2$
		result.setSliceID(new SliceID(element.getAttributeValue("slice"))); //$NON-NLS-1$
		if (element.getAttributeValue("place") != null) result.setPlaceID(new PlaceID(element.getAttributeValue("place"))); //$NON-NLS-1$ //$NON-NLS-2$
		if (element.getAttributeValue("updateStrategy") != null) result.setUpdateStrategy(LorrotorProfile.UpdateStrategy.valueOf(element.getAttributeValue("updateStrategy"))); //$NON-NLS-1$ //$NON-NLS-2$
		// A missing or unrecognised attribute parses as false.
		result.setFollowExperimental(Boolean.parseBoolean(element.getAttributeValue("followExperimental"))); //$NON-NLS-1$
		result.setP2UIEnabled(Boolean.parseBoolean(element.getAttributeValue("p2UIEnabled"))); //$NON-NLS-1$
		result.setDescription(element.getChildText("description")); //$NON-NLS-1$
		result.setFolder(element.getChildText("folder")); //$NON-NLS-1$
		Element components = element.getChild("components"); //$NON-NLS-1$
		if (components != null) {
			for (Object each : components.getChildren("component")) { //$NON-NLS-1$
				Element c = (Element) each;
				// Each component needs a version string that Version.parseVersion accepts; a
				// malformed one throws and fails the read.
				result.addComponent(new LorrotorInstallable(c.getAttributeValue("id"), Version.parseVersion(c.getAttributeValue("version")))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Configurations and teams are always set, as empty lists when their elements are absent.
		List<ILorrotorProfileConfiguration> configurations = new ArrayList<ILorrotorProfileConfiguration>();
		Element configurationsElement = element.getChild("configurations"); //$NON-NLS-1$
		if (configurationsElement != null) {
			for (Object each : configurationsElement.getChildren("configuration")) { //$NON-NLS-1$
				Element c = (Element) each;
				configurations.add(new LorrotorProfileConfiguration(c.getAttributeValue("id"), c.getText())); //$NON-NLS-1$
			}
		}
		result.setConfigurations(configurations);
		List<String> teams = new ArrayList<String>();
		Element teamsElement = element.getChild("teams"); //$NON-NLS-1$
		if (teamsElement != null) {
			for (Object each : teamsElement.getChildren("team")) { //$NON-NLS-1$
				teams.add(((Element) each).getText());
			}
		}
		result.setTeams(teams);
		return result;
	}
}

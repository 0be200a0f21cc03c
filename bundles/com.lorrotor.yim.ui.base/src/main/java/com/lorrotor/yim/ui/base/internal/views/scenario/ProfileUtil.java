package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.model.ILorrotorProfile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class ProfileUtil {

  private static final String SEP = ",";

  private static final String UNCATEGORIZED_FOLDER = "uncategorized";

  /**
   * Return categorized scenarios for the given...scenario. all scenarios will
   * be combined that share the same folder. Every folder creates one IGroup;
   * scenarios without a folder are put into the 'uncategorized' group.
   *
   * @param profiles The scenarios to be grouped.
   * @param groups A Map containers all previously created IGroups. This method
   *          reuses IGroups that already exist.
   * @return All created IGroups.
   */
  public static IGroup[] groupProfiles(
                                          ILorrotorProfile[] profiles,
                                          Map<String, IGroup> groups) {
    // groups is both input cache and output; result holds only this call's groups.
    Map<String, IGroup> result = new HashMap<String, IGroup>();
    for (int i = 0; i < profiles.length; i++) {
      ILorrotorProfile profile = profiles[i];
      String key = profile.getFolder();
      // Null or empty folders fall into one "uncategorized" group.
      if (key == null || key.isEmpty()) {
        // All scenarios without folder live in folder 'uncategorized'
        key = UNCATEGORIZED_FOLDER;
      }

      if (result.containsKey(key)) {
        // There is already a group for the folder of this scenario - use it.
        Group group = (Group) result.get(key);
        group.addProfile(profile);
      } else if (!key.isEmpty()) {
        // Create a new group for the folder of this scenario.
        Group group = getGroup(key, groups);
        group.addProfile(profile);
        result.put(key, group);
      }
    }
    // Folders differing only in case are merged under the lower-cased key. "Tools" and "tools"
    // become one group "tools"; a lone "Tools" keeps its key and case.
    mergeDuplicateKeys(result);

    // Saves all created groups for reuse.
    groups.clear();
    groups.putAll(result);

    // HashMap order: the returned groups are in no defined order.
    return (IGroup[]) result.values().toArray(new IGroup[result.size()]);
  }

  public static String normalizeKey(String key) {
    // Uses the default locale, so the same folder name can normalize differently on machines with
    // different locales.
    return key.toLowerCase(Locale.getDefault());
  }

  /**
   * Returns unique trimmed tokens in no defined order. "a, b,a" gives {"a","b"}. Empty fields are
   * skipped, but a whitespace-only field yields "".
   */
  public static String[] splitCSV(String prefValue) {
    StringTokenizer toknizr = new StringTokenizer(prefValue, SEP);
    Set<String> profileIDs = new HashSet<String>();
    while (toknizr.hasMoreTokens()) {
      String token = toknizr.nextToken().trim();
      profileIDs.add(token);
    }
    return (String[]) profileIDs.toArray(new String[profileIDs.size()]);
  }

  private static Group getGroup(String key, Map<String, IGroup> groups) {
    Group result = (Group) groups.get(key);
    if (result == null) {
      result = new Group(key);
      groups.put(key, result);
    }
    result.clear();
    return result;
  }

  private static void mergeDuplicateKeys(Map<String, IGroup> result) {
    // Iterates a copy of the keys because the loop removes from and adds to result.
    Set<String> keys = new HashSet<String>(result.keySet());
    Set<String> duplicateKeys = findDuplicateKeys(keys);
    Iterator<String> iterator = keys.iterator();
    while (iterator.hasNext()) {
      String key = iterator.next();
      String normalizedKey = normalizeKey(key);
      if (duplicateKeys.contains(normalizedKey)) {
        // Every case variant is removed, including the lower-cased one. Whichever variant comes
        // first creates a new Group, so a merged folder always ends up in a new instance rather
        // than a cached one.
        Group oldGroup = (Group) result.remove(key);
        if (result.containsKey(normalizedKey)) {
          Group group = (Group) result.get(normalizedKey);
          addAll(oldGroup, group);
        } else {
          Group group = new Group(normalizedKey);
          result.put(normalizedKey, group);
          addAll(oldGroup, group);
        }
      }
    }
  }

  private static Set<String> findDuplicateKeys(Set<String> keys) {
    Set<String> duplicateKeys = new HashSet<String>();
    Set<String> normalizedKeys = new HashSet<String>();
    Iterator<String> iterator = keys.iterator();
    while (iterator.hasNext()) {
      String key = iterator.next();
      String normalizedKey = normalizeKey(key);
      if (normalizedKeys.contains(normalizedKey)) {
        duplicateKeys.add(normalizedKey);
      } else {
        normalizedKeys.add(normalizedKey);
      }
    }
    return duplicateKeys;
  }

  private static void addAll(Group fromGroup, Group toGroup) {
    for (int i = 0; i < fromGroup.getProfiles().length; i++) {
      ILorrotorProfile scenario = fromGroup.getProfiles()[i];
      toGroup.addProfile(scenario);
    }
  }

}

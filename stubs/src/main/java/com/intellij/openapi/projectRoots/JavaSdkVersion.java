// Stand-in for the host IDE's API: the Java versions, as the IDE describes them.
package com.intellij.openapi.projectRoots;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum JavaSdkVersion {
  JDK_1_5("1.5"), JDK_1_6("1.6"), JDK_1_7("1.7"), JDK_1_8("1.8"), JDK_9("9"), JDK_10("10"), JDK_11("11"), JDK_12("12"),
  JDK_13("13"), JDK_14("14"), JDK_15("15"), JDK_16("16"), JDK_17("17"), JDK_18("18"), JDK_19("19"), JDK_20("20"),
  JDK_21("21");

  private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?");
  private final String description;

  JavaSdkVersion(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  /** The version of a version string such as "1.8.0_392", "java version \"11.0.2\"" or "17"; null if unknown. */
  public static JavaSdkVersion fromVersionString(String versionString) {
    Matcher matcher = VERSION.matcher(versionString);
    if (!matcher.find()) {
      return null;
    }
    int major = Integer.parseInt(matcher.group(1));
    if (major == 1 && matcher.group(2) != null) {
      major = Integer.parseInt(matcher.group(2));
    }
    for (JavaSdkVersion version : values()) {
      if (version.description.equals(major < 9 ? "1." + major : String.valueOf(major))) {
        return version;
      }
    }
    return null;
  }
}

package diagnostics;

import kotlin.KotlinVersion;

public final class DebugStrings {
  // Returns null when the class is not available at runtime.
  public static String safeToString() {
    // Only NoClassDefFoundError is caught. Any other exception from toString propagates.
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ex) {

    }
    return null;
  }
}

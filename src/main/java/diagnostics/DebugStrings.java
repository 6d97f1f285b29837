package diagnostics;

import support.OptionalComponent;

public final class DebugStrings {
  // Returns null when the class is not available at runtime.
  public static String safeToString() {
    // Only NoClassDefFoundError is caught. Any other exception from toString propagates.
    try {
      return OptionalComponent.INSTANCE.toString();
    } catch (NoClassDefFoundError ex) {

    }
    return null;
  }
}

package fn.garage.vigobus;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

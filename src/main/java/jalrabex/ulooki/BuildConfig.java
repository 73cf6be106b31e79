package jalrabex.ulooki;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

package ${android.package};

/** Stands in for the class Android's Gradle plugin generates; filled in by Maven (filtered copy into target/generated-sources/r). */
public final class BuildConfig {
  public static final boolean DEBUG = ${android.debug};
  /** Where RemoteLogTree sends log lines (Maven properties remote.log.host / remote.log.port). */
  public static final String REMOTE_LOG_HOST = "${remote.log.host}";
  public static final int REMOTE_LOG_PORT = ${remote.log.port};

  private BuildConfig() {
  }
}

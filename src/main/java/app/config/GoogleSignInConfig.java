package app.config;

/** Configuration related to Google Sign-In */
public class GoogleSignInConfig {

  /** Key of the Google Sign-In client ID. */
  public static String clientIdKey = "google-signin-client_id";
}

package io.selvedex.sdk.domain;

/**
 * Where the SDK sends its requests: the collector at the base URL of the system property
 * "selvedex.collector" (loopback by default). Each field can be set before the SDK starts.
 */
public final class ApiEndpoints {
    public static String base = System.getProperty("selvedex.collector", "http://127.0.0.1:8931");
    public static String events = base + "/events";
    public static String device = base + "/device";
    public static String userRequest = base + "/user_request";
    public static String subjectRequest = base + "/subject_request";
    public static String inAppMessage = base + "/in_app_message";
    /**
     * %s is the app key.
     */
    public static String APP_CONFIG_URL = base + "/config/%s.json";
}

/*
 * Singleton that reads the JVM's default locale and time zone each time it is asked.
 */
package sdk.common.report;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Data common to every report: the device's language and time zone. */
public class CommonDataProvider {
    private static final CommonDataProvider INSTANCE = new CommonDataProvider();

    public static CommonDataProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new map on each call, so a locale or zone change shows in the next report; language
     * comes first, for example {language=en-US, timezone=UTC}.
     */
    public Map<String, String> getCommonData() {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("language", Locale.getDefault().toLanguageTag());
        data.put("timezone", TimeZone.getDefault().getID());
        return data;
    }
}

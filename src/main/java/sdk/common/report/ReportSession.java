package sdk.common.report;

import java.util.UUID;

/** One per process: its service tag marks every report sent while the app runs. */
public class ReportSession {
    private static final ReportSession INSTANCE = new ReportSession();
    /**
     * Made once when the class loads. A new process gets a new tag.
     */
    private final String serviceTag = UUID.randomUUID().toString();

    public static ReportSession getInstance() {
        return INSTANCE;
    }

    public String getServiceTag() {
        return serviceTag;
    }
}

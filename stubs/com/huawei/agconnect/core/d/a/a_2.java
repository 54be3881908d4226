// Stand-in for the AGConnect credentials service, at the name the SDK imports: it issues local
// random tokens valid for an hour.
package com.huawei.agconnect.core.d.a;

import java.util.UUID;

import sdk.task.ResultTask;

public class a_2 {
    /** A task already completed with a new token. */
    public ResultTask<b_2> a() {
        ResultTask<b_2> task = new ResultTask<>();
        task.setResult(new b_2(UUID.randomUUID().toString(), System.currentTimeMillis() + 3_600_000L));
        return task;
    }
}

// Stand-in for Google's InstanceID (com.google.android.gms.iid, not served): one random id per process.
package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

public class InstanceID {
    private static final InstanceID instance = new InstanceID();
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public String getId() {
        return id;
    }
}

// Stand-in for Umeng push PushAgent: no push server exists, so enable() registers nothing and only logs.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        android.util.Log.i("PushAgent", "push enabled: stand-in, no push server, nothing registered");
    }
}

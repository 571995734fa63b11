// Stand-in for a Firebase instance id result (a push service, not rebuilt).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

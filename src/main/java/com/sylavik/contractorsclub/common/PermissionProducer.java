/*
 * Callback receiving a permission request code and whether it was granted.
 */
package com.sylavik.contractorsclub.common;

public interface PermissionProducer {
    void onReceivedPermissionStatus(int requestCode, boolean granted);
}

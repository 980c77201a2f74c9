/*
 * Stand-in for the HiPermission library's callback (me.weyye.hipermission.PermissionCallback). The int is the
 * permission's place in the request (0 for a single permission).
 */
package me.weyye.hipermission;

public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}

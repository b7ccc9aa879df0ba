package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.util.ObjectsCompat;

public final class PermissionChecker {
    /**
     * 验证 pid，uid 是否具有 permission 权限，callingPackage 表示请求进程
     * Returns {@link PackageManager#PERMISSION_GRANTED} if the specified permission is
     * granted to the given pid/uid, {@link PackageManager#PERMISSION_DENIED} if the pid/uid
     * is not granted this permission, or -2 if the app op of the permission is not allowed.
     *
     * @param permission  The name of the permission you are checking for,
     *
     * @param pid The process ID for which you are checking against the permission.
     * @param uid The user ID for which you are checking against the permission.
     * @param callingPackage The package to check the app op for, or null to use the first package of the uid.
     *
     * @return either {@link PackageManager#PERMISSION_GRANTED}, {@link PackageManager#PERMISSION_DENIED} or -2
     *
     */
    public static int checkCallerPermission(Context context, String permission, int pid, int uid, String callingPackage) {
        // checkPermission yields only GRANTED or DENIED, so past this check the manifest
        // permission is held and only the app op can still refuse it.
        int permResult = context.checkPermission(permission, pid, uid);
        if (permResult == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        final String opName = AppOpsManagerCompat.permissionToOp(permission);
        if (opName == null) {
            // 没有定义 permission 的 AppOP
            // permission is granted by manifest
            return PackageManager.PERMISSION_GRANTED;
        } else {
            // 验证 AppOP
            if (callingPackage == null) {
                String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
                // A uid with no packages leaves no package to check the app op against, so it is
                // treated as denied.
                if (packageNames == null || packageNames.length <= 0) {
                    return PackageManager.PERMISSION_DENIED;
                }
                // 选举第一个代表作为请求者地址
                callingPackage = packageNames[0];
            }
            boolean isSelf = (android.os.Process.myUid() == uid);
            boolean isMyPackage = ObjectsCompat.equals(context.getPackageName(), callingPackage);
            // The self-check path is taken only when both uid and package are ours; a foreign
            // package under our uid goes through checkOtherOp.
            boolean isInternalProcess = isSelf && isMyPackage;
            // 在本进程环境中，需要检查用户已关闭权限的情况
            int mode = (isInternalProcess) ?
                    AppOpsManagerCompat.noteOpNoThrow(context, opName, uid, callingPackage) :
                    AppOpsManagerCompat.noteProxyOpNoThrow(context, opName, callingPackage);
            // -2：权限已授予，但 AppOp 未允许
            return (mode == AppOpsManager.MODE_ALLOWED) ?
                    PackageManager.PERMISSION_GRANTED : -2;
        }
    }

    /**
     * Passes our own package, so the null-package lookup never runs; -2 still means granted in the
     * manifest but the app op is not allowed.
     */
    public static int checkOwnPermission(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String callingPackage = context.getPackageName();
        return checkCallerPermission(context, permission, pid, uid, callingPackage);
    }

}

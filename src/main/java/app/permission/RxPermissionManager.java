/*
 * Answers permission checks and delivers system request results to waiting RxJava subjects keyed
 * by permission name. A PublishSubject must be placed in pendingSubjects before its result
 * arrives. handleRequestResult then removes it, emits one Permission with the name, grant flag and
 * rationale flag, and completes it. A result with no waiting subject is only logged.
 */
package app.permission;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.util.Logger;

import com.ixlerel.weather.permissions.model.Permission;

import java.util.HashMap;
import java.util.Map;

import rx.subjects.PublishSubject;

/**
 * RxPermission权限管理器
 * 管理权限请求结果
 */
public class RxPermissionManager {
    
    public static RxPermissionManager instance;
    public Context appContext;
    public Map<String, PublishSubject<Permission>> pendingSubjects = new HashMap<String, PublishSubject<Permission>>();
    
    /**
     * 获取单例实例
     * @param context 应用上下文
     * @return RxPermissionManager实例
     */
    public static RxPermissionManager getInstance(Context context) {
        if (null == instance) {
            // The application context is stored instead of the passed one, so the singleton holds
            // no activity.
            instance = new RxPermissionManager(context.getApplicationContext());
        }
        return instance;
    }
    
    public RxPermissionManager(Context context) {
        this.appContext = context;
    }
    
    /**
     * 检查权限是否已授予
     * @param permission 权限名称
     * @return true 已授予，false 未授予
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isGranted(String permission) {
        // Below API 23 the runtime check is skipped and every permission counts as granted.
        return !isMarshmallowOrLater() || (appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
    
    /**
     * 检查是否为Android 6.0或更高版本
     * @return true 是，false 否
     */
    public final boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    /**
     * 处理权限请求结果
     * @param requestCode 请求码
     * @param permissions 权限列表
     * @param grantResults 授权结果列表
     * @param shouldShowRequestPermissionRationale 是否应该显示权限说明
     */
    public void handleRequestResult(int requestCode, String[] permissions, int[] grantResults, 
                            boolean[] shouldShowRequestPermissionRationale) {
        // The three arrays are read by the same index, so grantResults and the rationale array
        // must be at least as long as permissions.
        for (int i = 0, size = permissions.length; i < size; i++) {
            // Find the corresponding subject
            PublishSubject<Permission> subject = pendingSubjects.get(permissions[i]);
            if (subject == null) {
                // No corresponding subject
                Logger.warn("RXPermissionManager", "RXPermissionManager.onRequestPermissionsResult invoked but didn't find the corresponding permission request.");
                continue;
            }
            // The subject is removed before it emits, so each subject answers once. If the same
            // name appears again in the array, no subject is found and the repeat is logged.
            pendingSubjects.remove(permissions[i]);
            final boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale[i]));
            subject.onCompleted();
        }
    }
}

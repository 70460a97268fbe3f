/*
 * Holds one shared listener and passes a permission grant result to it. Callers get the single
 * instance, set the public listener field, then call notifyListener, which does nothing while no
 * listener is set.
 */
package app.permission;

import app.permission.callback.PermissionListener;

/**
 * 权限请求结果通知器
 */
public class PermissionNotifier {
    
    public static volatile PermissionNotifier instance;
    public PermissionListener listener;
    
    /**
     * 获取单例实例
     */
    public static PermissionNotifier getInstance() {
        synchronized (PermissionNotifier.class) {
            if (instance == null) {
                instance = new PermissionNotifier();
            }
            return instance;
        }
    }
    
    /**
     * 通知监听器权限请求结果
     * @param granted true 已获取权限，false 未获得权限
     */
    public void notifyListener(boolean granted) {
        if (null != listener) {
            listener.onResult(granted);
        }
    }

}

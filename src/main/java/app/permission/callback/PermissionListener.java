package app.permission.callback;

/**
 * 权限结果监听接口
 */
public interface PermissionListener {
    
    /**
     * 权限请求结果
     * @param granted true 已获取权限，false 未获得权限
     */
    void onResult(boolean granted);
    
}

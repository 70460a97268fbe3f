/*
 * A value holding a permission name, whether it was granted, and whether a rationale should be
 * shown to the user; equals and hashCode compare all three fields, so two results match only when
 * every field agrees.
 */
package com.ixlerel.weather.permissions.model;

public class Permission {

    public final String name;  //权限名字
    public final boolean granted;   //是否被授权
    /**
     * Not final, so it can change after construction; because equals and hashCode read it,
     * changing it while the object is a hash key breaks lookups.
     */
    public boolean shouldShowRequestPermissionRationale = true;  //是否需要向用户解释申请原因

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Permission that = (Permission) o;

        if (granted != that.granted) {
            return false;
        }
        if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale) {
            return false;
        }
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // name must be non-null, since both equals and hashCode dereference it.
        int result = name.hashCode();
        // Example: granted true and rationale true give 31 * name.hashCode() + 1 + 1.
        result = 31 * result + (granted ? 1 : 0);
        result = result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{"
                + "name='" + name + '\''
                + ", granted=" + granted
                + "shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale
                + '}';
    }
}

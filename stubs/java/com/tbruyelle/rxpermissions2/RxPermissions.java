// Stand-in for RxPermissions 0.x (com.tbruyelle.rxpermissions2), which no registry serves. Same behaviour as
// com.luck.picture.lib.permissions.RxPermissions, which does the work.
package com.tbruyelle.rxpermissions2;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {
    private final com.luck.picture.lib.permissions.RxPermissions delegate;

    public RxPermissions(FragmentActivity activity) {
        delegate = new com.luck.picture.lib.permissions.RxPermissions(activity);
    }

    public boolean isGranted(String permission) {
        return delegate.isGranted(permission);
    }

    /** Requests the missing permissions on subscribe; emits true only if all of them are granted afterwards. */
    public Observable<Boolean> request(String... permissions) {
        return delegate.request(permissions);
    }
}

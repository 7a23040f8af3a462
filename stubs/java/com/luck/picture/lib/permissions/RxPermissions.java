// Stand-in for PictureSelector's com.luck.picture.lib.permissions.RxPermissions (absent from the served
// pictureselector v2.7.3-rc10); also does the work for com.tbruyelle.rxpermissions2.RxPermissions.
// request(...) asks for the missing permissions on subscribe and emits one Boolean: true only if all are granted,
// read back with ContextCompat.checkSelfPermission once the permission result has arrived.
package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

public class RxPermissions {
    private static final AtomicInteger SEQ = new AtomicInteger();
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean allGranted(String[] permissions) {
        for (String p : permissions) if (!isGranted(p)) return false;
        return true;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) if (!isGranted(p)) missing.add(p);
            Runnable done = () -> {
                if (emitter.isDisposed()) return;
                emitter.onNext(allGranted(permissions));
                emitter.onComplete();
            };
            // With no permissions passed, this emits true at once, unlike
            // com.tbruyelle.rxpermissions2, which rejects an empty request with an
            // IllegalArgumentException.
            if (missing.isEmpty()) {
                done.run();
                return;
            }
            String[] ask = missing.toArray(new String[0]);
            if (activity instanceof ComponentActivity) {
                // The activity result registry calls ActivityCompat.requestPermissions and gets the answer back from
                // ComponentActivity.onRequestPermissionsResult.
                AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
                launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(
                        "rxpermissions#" + SEQ.incrementAndGet(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        result -> {
                            launcher.get().unregister();
                            done.run();
                        }));
                launcher.get().launch(ask);
            } else {
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = ask;
                fragment.done = done;
                activity.getFragmentManager().beginTransaction().add(fragment, "rxpermissions").commitAllowingStateLoss();
            }
        });
    }

    /** Headless framework fragment that receives the permission result for activities without a result registry. */
    @SuppressWarnings("deprecation")
    public static class RequestFragment extends android.app.Fragment {
        String[] permissions;
        Runnable done;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            else requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (done != null) done.run();
        }
    }
}

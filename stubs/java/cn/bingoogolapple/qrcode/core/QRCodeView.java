// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode), which no registry serves. A camera is a device, so this
// view opens none: it shows the scan frame and hands its delegate what reaches it through handleResult()
// (a decoded code) and setAmbientBrightness() (the light level), the two points where a camera/decoder
// would report.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraStarted, spotting, flashlightOpen;
    private Boolean lastDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFF000000); // where the camera preview would be
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(INVISIBLE);
        addView(scanBoxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    /** Stops the camera, which also stops spotting and turns the flashlight off. */
    public void stopCamera() {
        stopSpotAndHiddenRect();
        closeFlashlight();
        cameraStarted = false;
        lastDark = null;
    }

    /** Starts the camera if needed and accepts results. */
    public void startSpot() {
        if (!cameraStarted) startCamera();
        spotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        scanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpot() {
        spotting = false;
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        scanBoxView.setVisibility(INVISIBLE);
    }

    public void openFlashlight() {
        if (cameraStarted) flashlightOpen = true;
    }

    public void closeFlashlight() {
        flashlightOpen = false;
    }

    public boolean isCameraStarted() {
        return cameraStarted;
    }

    public boolean isSpotting() {
        return spotting;
    }

    public boolean isFlashlightOpen() {
        return flashlightOpen;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * Entry point for a decoded code (from a camera frame decoder, or a test). While spotting, the delegate gets
     * it in onScanQRCodeSuccess on the main thread and spotting stops (call startSpot() to scan again);
     * otherwise it is dropped.
     */
    public void handleResult(String result) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> handleResult(result));
            return;
        }
        if (!spotting || delegate == null) return;
        spotting = false;
        delegate.onScanQRCodeSuccess(result);
    }

    /** Entry point for the light level while the camera runs; the delegate hears of each change. */
    public void setAmbientBrightness(boolean isDark) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> setAmbientBrightness(isDark));
            return;
        }
        if (!cameraStarted || (lastDark != null && lastDark == isDark)) return;
        lastDark = isDark;
        if (delegate != null) delegate.onCameraAmbientBrightnessChanged(isDark);
    }

    /** Entry point for a camera that failed to open: reports it to the delegate and stops. */
    public void onOpenCameraError() {
        stopCamera();
        if (delegate != null) delegate.onScanQRCodeOpenCameraError();
    }
}

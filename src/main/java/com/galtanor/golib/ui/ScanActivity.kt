/*
 * Full-screen QR scanner that returns the decoded text to the caller. The ZXingView gets this
 * activity as its delegate in onCreate, so decode and brightness events come back here. The camera
 * runs only between onStart and onStop. On success the text goes into the result intent under
 * RESULT_SCAN with RESULT_OK, and the activity finishes. In low light a warning is added to the
 * scan box tip and a flashlight button appears.
 */
package com.galtanor.golib.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.galtanor.golib.R

import es.dmoral.toasty.Toasty

class ScanActivity : BaseActivity(), QRCodeView.Delegate {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        findViewById<ZXingView>(R.id.scanView).setDelegate(this)
    }

    override fun onStart() {
        super.onStart()
        findViewById<ZXingView>(R.id.scanView).startCamera()
        findViewById<ZXingView>(R.id.scanView).startSpotAndShowRect()

    }

    override fun onStop() {
        // Stops the camera before the base onStop, pairing with startCamera in onStart, so the
        // camera does not keep running while the screen is hidden.
        findViewById<ZXingView>(R.id.scanView).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.scanView).onDestroy()
        super.onDestroy()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        val intent: Intent = Intent()
        intent.putExtra(RESULT_SCAN, result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        val tipText = findViewById<ZXingView>(R.id.scanView).scanBoxView.tipText

        if(isDark) {
            // The contains check stops the warning from being appended again on every dark report.
            if(!tipText.contains("\n环境过暗,请打开闪光灯")) {
                findViewById<ZXingView>(R.id.scanView).scanBoxView.tipText =
                    tipText + "\n环境过暗,请打开闪光灯"
                findViewById<TextView>(R.id.tvFlashligt).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvFlashligt).text = "打开闪光灯"
            }
        } else {
            if(tipText.contains("\n环境过暗,请打开闪光灯")) {
                // Cuts the tip back to the text before the warning, so "A" plus the warning
                // becomes "A" again.
                findViewById<ZXingView>(R.id.scanView).scanBoxView.tipText = tipText.substring(0, tipText.indexOf("\n环境过暗,请打开闪光灯"))
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        Toasty.error(this, "打开相机出错，请检查权限！").show()
    }

    private var isFlashlighOpen = false

    /**
     * The first tap turns the light on and relabels the button. The next tap turns it off and
     * hides the button until the scene is reported dark again.
     */
    fun onClickOpenFlashlight(view: View) {
        if(!isFlashlighOpen) {
            findViewById<ZXingView>(R.id.scanView).openFlashlight()
            (view as TextView).text = "关闭闪光灯"
        } else {
            findViewById<ZXingView>(R.id.scanView).closeFlashlight()
            view.visibility = View.INVISIBLE
        }

        isFlashlighOpen = !isFlashlighOpen
    }


    companion object{
        const val REQUEST_CODE_SCAN = 200
        const val RESULT_CODE_SCAN = 300
        const val RESULT_SCAN = "RESULT_SCAN"
    }
}

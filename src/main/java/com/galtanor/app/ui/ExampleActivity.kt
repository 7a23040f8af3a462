/*
 * Demonstrates several library features from one screen: onCreate gives each view a click listener
 * that starts a gallery pick, an HTTP upload, a file download, a side popup or a confirm dialog.
 * Network callbacks report progress and results by rewriting the text of the label and buttons, so
 * those views serve as a shared output area. Results from launched screens come back through
 * onActivityResult, which matches each one by the request code the launching call used. A storage
 * permission request is fired on each onCreate without waiting for its outcome.
 */
package com.galtanor.app.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.galtanor.app.R
import com.galtanor.app.UploadFile
import com.galtanor.golib.Go
import com.galtanor.golib.net.http.callback.FileCallback
import com.galtanor.golib.net.http.callback.UploadJsonCallback
import com.galtanor.golib.net.http.model.Progress
import com.galtanor.golib.net.http.model.Response
import com.galtanor.golib.ui.BaseActivity
import com.galtanor.golib.ui.ScanActivity
import com.galtanor.golib.utils.GlideEngine
import com.galtanor.golib.widget.imgpicker.PhotoPickerFragment
import com.galtanor.golib.widget.popup.dialog.DialogUtil
import com.galtanor.golib.widget.popup.dialog.base.IDialog
import com.galtanor.golib.widget.popup.window.PopManager
import com.galtanor.golib.widget.titlebar.OnTitleBarListener
import com.galtanor.golib.widget.titlebar.TitleBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import es.dmoral.toasty.Toasty
import java.io.File

/**
 * Views are looked up by id and wired once in onCreate; results that arrive later are handled in
 * onActivityResult.
 */
class ExampleActivity : BaseActivity() {

    /**
     * Nullable because it stays unset until a gallery pick succeeds.
     */
    var imgPath: String? = null
    var fragment: PhotoPickerFragment? = null

    /**
     * setContentView must run before any findViewById; otherwise the lookups find no views and the
     * first setOnClickListener call throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_example)
        val tv = findViewById<TextView>(R.id.tv)
        tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens an image-only gallery with Glide loading the thumbnails; the pick returns
                // under PictureConfig.CHOOSE_REQUEST, which onActivityResult matches to store
                // imgPath.
                PictureSelector.create(this@ExampleActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        })
        val btnUpload = findViewById<Button>(R.id.btnUpload)
        btnUpload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The URL comes from a JVM system property when it is set, for example
                // -Dexample.upload.url=...; if it is absent, the built-in default address is used.
                Go.post<UploadFile>(System.getProperty("example.upload.url", "http://upload.example:8080/upload"))
                    .execute(object : UploadJsonCallback<UploadFile>() {
                        override fun onSuccess(response: Response<UploadFile>) {
                            // The parsed UploadFile comes from getRealObject, not from the
                            // response argument. Its nested user address goes to the label and its
                            // msg to the upload button.
                            val uploadFile = getRealObject()
                            tv.text = uploadFile.user.address
                            val button = findViewById<Button>(R.id.btnUpload)
                            button.text = uploadFile.msg
                        }

                        override fun uploadProgress(progress: Progress) {
                            // Sizes are in bytes, and formatFileSize turns them into a short size
                            // string, so 2500000 bytes shows as a megabyte figure near 2.5. The
                            // label shows the current size over the total.
                            val currentSize =
                                Formatter.formatFileSize(applicationContext, progress.currentSize)
                            val totalSize =
                                Formatter.formatFileSize(applicationContext, progress.totalSize)
                            tv.text = "上传进度：$currentSize/$totalSize"
                            // Speed is formatted the same way and shown per second on the upload
                            // button. It overwrites the button caption until onSuccess replaces it
                            // with the server message.
                            val speed =
                                Formatter.formatFileSize(applicationContext, progress.speed)
                            val button = findViewById<Button>(R.id.btnUpload)
                            button.text = String.format("上传速度：%s/s", speed)
                        }
                    })
            }
        })

        val btnDownload = findViewById<Button>(R.id.btnDownload)
        btnDownload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses the same property-or-default lookup as the upload, under
                // example.download.url. The request is tagged with this activity instance, and
                // FileCallback is given Go.apk as the file name.
                Go.get<File>(System.getProperty("example.download.url", "https://imtt.dd.qq.com/16891/apk/01DD1BCDE345DC78F12CAFDFB2376605.apk?fsname=com.tencent.tmgp.qqx5_2.8.2_775029.apk&csr=1bbd"))
                    .tag(this@ExampleActivity)
                    .execute(object : FileCallback("Go.apk") {
                        override fun onSuccess(response: Response<File>) {
                            val button = findViewById<Button>(R.id.btnDownload)
                            button.text = "下载完成"
                        }

                        // Progress is split across two buttons: current over total size goes to
                        // the upload button, while the download button shows the per-second speed
                        // until onSuccess sets its completion text.
                        override fun downloadProgress(progress: Progress) {
                            val currentSize = Formatter.formatFileSize(
                                this@ExampleActivity.applicationContext,
                                progress.currentSize
                            )
                            val totalSize = Formatter.formatFileSize(
                                this@ExampleActivity.applicationContext,
                                progress.totalSize
                            )
                            val uploadButton = findViewById<Button>(R.id.btnUpload)
                            uploadButton.text = "$currentSize/$totalSize"
                            val speed = Formatter.formatFileSize(
                                this@ExampleActivity.applicationContext,
                                progress.speed
                            )
                            val downloadButton = findViewById<Button>(R.id.btnDownload)
                            downloadButton.text = String.format("%s/s", speed)
                        }
                    })
            }
        })
        val btnPop = findViewById<Button>(R.id.btnPop)
        btnPop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A new PopManager is built on every click. popRight takes this button and the
                // popup layout, and hands back a view whose like and hate items the lambda wires
                // to success toasts.
                val popManager = PopManager(this@ExampleActivity)
                val button = findViewById<Button>(R.id.btnPop)
                popManager
                    .popRight(button, R.layout.popup_left_or_right) { view, layoutRes ->
                        view.findViewById<View>(R.id.tv_like)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    Toasty.success(this@ExampleActivity, "赞一个").show()
                                }
                            })
                        view.findViewById<View>(R.id.tv_hate)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    Toasty.success(this@ExampleActivity, "踩一下").show()
                                }
                            })
                    }
            }
        })
        // Both dialog listeners are built once and shared by every dialog the button creates. Each
        // shows a toast and then dismisses the dialog it was given.
        val okListener: IDialog.OnClickListener = object : IDialog.OnClickListener {
            override fun onClick(dialog: IDialog) {
                Toasty.success(this@ExampleActivity, "点了OK").show()
                dialog.dismiss()
            }
        }
        val cancelListener: IDialog.OnClickListener = object : IDialog.OnClickListener {
            override fun onClick(dialog: IDialog) {
                Toasty.error(this@ExampleActivity, "点了取消").show()
                dialog.dismiss()
            }
        }

        val btnDlg = findViewById<Button>(R.id.btnDlg)
        btnDlg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The arguments are the title and the message, then the cancel caption with its
                // listener, then the confirm caption with its listener. The two trailing false
                // flags are passed through as they are.
                DialogUtil.createDefaultDialog(this@ExampleActivity, "我是标题", "有新的版本了", "取消了", cancelListener, "确定了", okListener, false, false)

            }
        })

        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        // The listener object overrides nothing, so the title bar gets the default
        // OnTitleBarListener behaviour.
        titleBar.setOnTitleBarListener(object :OnTitleBarListener(){

        })
        // The permission result is subscribed to but ignored, so onCreate goes on at once whether
        // or not write access is granted.
        RxPermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe()
    }


    /**
     * For the scan request, a non-OK result shows an error toast and returns early. An OK result
     * reads the text extra and shows it, and the !! throws if that extra is missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 188 is the gallery pick and 200 the scan; any other code is ignored.
        when (requestCode) {
            // Cancelled or failed picks skip the assignment, so imgPath keeps its earlier value.
            PictureConfig.CHOOSE_REQUEST -> if (resultCode == RESULT_OK) {
                // firstOrNull turns an empty selection into null instead of throwing.
                imgPath = PictureSelector.obtainMultipleResult(data).firstOrNull()?.path
            }
            ScanActivity.REQUEST_CODE_SCAN -> {
                if (resultCode != RESULT_OK) {
                    Toasty.error(this, "扫描出错").show()
                    return
                }
                val scanResult = data?.getStringExtra(ScanActivity.RESULT_SCAN)
                Toasty.success(this, scanResult!!).show()
            }
        }
    }

}

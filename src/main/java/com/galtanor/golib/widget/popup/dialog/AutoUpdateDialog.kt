/*
 * Shows an update prompt for an Apk, downloads the package when OK is tapped, then opens the
 * system installer on it. The init block builds a non-cancelable dialog whose layout callback
 * fills the view fields and binds both buttons to this object's onClick. OK starts a tagged OkGo
 * download into the app's data directory, and its callbacks drive the progress ring and the button
 * text. Success calls installAPK and dismisses the dialog, while Cancel cancels by the same tag
 * and dismisses it.
 */
package com.galtanor.golib.widget.popup.dialog

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.github.lzyzsd.circleprogress.CircleProgress
import com.galtanor.golib.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import java.io.File

class AutoUpdateDialog(private val activity: FragmentActivity, private val apk: Apk) :
    View.OnClickListener {

    /**
     * These views stay null until the layout callback assigns them, so every later !! relies on
     * that callback having run first.
     */
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var btnOK: Button? = null
    private var btnCancel: Button? = null
    private var progressBar: CircleProgress? = null
    private val RQ_INTSALL_APK = 100
    private var dialog: KoDialog

    init {
        // A value from 1 to 10 picks the theme: an even value such as 4 gives orange and an odd
        // one such as 7 gives green, so each comes up about half the time.
        val random = IntRange(1, 10).random()
        dialog = KoDialogBuilder(activity)
            .setLayoutRes(
                if (random % 2 == 0) R.layout.dialog_update_theme_orange else R.layout.dialog_update_theme_green
            )
            .setCustomLayoutListener(object : CustomLayoutListener {
                override fun customLayout(view: View) {
                    tvTitle = view.findViewById(R.id.dialog_title)
                    tvContent = view.findViewById(R.id.dialog_content)
                    btnOK = view.findViewById(R.id.btnOK)
                    btnCancel = view.findViewById(R.id.btnCancel)


                    btnCancel!!.setOnClickListener(this@AutoUpdateDialog)
                    btnOK!!.setOnClickListener(this@AutoUpdateDialog)

                    progressBar = view.findViewById(R.id.circle_progress)


                    // INVISIBLE hides Cancel but keeps its space, and because the dialog is also
                    // non-cancelable, OK is then the only way out.
                    if (apk.isForceUpdate) {
                        btnCancel!!.setVisibility(View.INVISIBLE)
                    } else {
                        btnCancel!!.setVisibility(View.VISIBLE)
                    }
                    tvTitle!!.setText(apk.versionCode)
                    // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvContent!!.setText(
                            Html.fromHtml(
                                apk.versionContent,
                                Html.FROM_HTML_MODE_LEGACY
                            )
                        )
                    } else {
                        tvContent!!.setText(Html.fromHtml(apk.versionContent))
                    }

                }
            }).setCancelable(false)
            .setOutsideCancelable(false)
            .build()
    }

    fun show() {
        dialog.show()
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnCancel -> {
                // Stops a download that OK started, so it can't open the installer later.
                OkGo.getInstance().cancelTag(this)
                dialog.dismiss()
            }

            R.id.btnOK -> {

                // Tagging the request with this instance lets cancelTag in the Cancel branch find
                // it.
                OkGo.get<File>(apk.url)
                    .tag(this)
                    // The app's own data directory: /data/data/<package> only for the device's
                    // first user.
                    .execute(object : FileCallback(
                        activity.applicationInfo.dataDir + "/download/",
                        "Go.apk"
                    ) {
                        override fun onSuccess(response: Response<File>?) {
                            installAPK(response!!.body())
                            dialog.dismiss()
                        }

                        // The fraction runs from 0 to 1, so 0.375 becomes 37 after truncation,
                        // against the max of 100 set in onStart.
                        override fun downloadProgress(progress: Progress?) {
                            progressBar!!.setProgress(
                                (progress!!.fraction * 100).toInt()
                            );
                        }

                        // Making OK clickable again lets the user start a new download, with the
                        // ring hidden and reset to 0.
                        override fun onError(response: Response<File>?) {
                            btnOK!!.setText("下载出错，点击重新下载")
                            btnOK!!.setClickable(true)
                            progressBar!!.setVisibility(View.INVISIBLE)
                            progressBar!!.setProgress(0)

                        }

                        // Disabling OK here keeps a second tap from starting a parallel download.
                        override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
                            btnOK!!.setText("正在下载...")
                            btnOK!!.setClickable(false)
                            progressBar!!.setMax(100)
                            progressBar!!.setVisibility(View.VISIBLE)
                        }

                    })
            }
        }


    }


    private fun installAPK(apk: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // setFlags replaces all flags, so it has to come before addFlags adds the read grant
        // below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, passing a file URI to another app throws, so the file goes through a
            // FileProvider whose authority is packageName plus .FileProvider and whose paths must
            // cover the download directory.
            val contentUri = FileProvider.getUriForFile(
                activity,
                activity.packageName + ".FileProvider",
                apk
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
        }
        activity.startActivityForResult(intent, RQ_INTSALL_APK)
    }


}

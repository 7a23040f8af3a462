/*
 * Base activity that, on creation, sets up a two-decimal percent formatter, checks the required
 * system permissions and reports app start to the Umeng push agent. If the permissions are already
 * held it goes straight to hasPermsDoNext. Otherwise it asks for them, and the system result is
 * forwarded to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied on this
 * activity. It also gives subclasses toast helpers and a one-button alert dialog.
 */
package com.galtanor.golib.ui

import android.os.Bundle
import android.os.PersistableBundle

import com.galtanor.golib.Go
import com.galtanor.golib.utils.PermissionManager
import com.galtanor.golib.widget.popup.dialog.DefaultDialogOnClickButtonListener
import com.galtanor.golib.widget.popup.dialog.KoDialog
import com.galtanor.golib.widget.popup.dialog.KoDialogBuilder
import com.umeng.message.PushAgent

import es.dmoral.toasty.Toasty

import java.text.NumberFormat

import me.yokeyword.fragmentation.SupportActivity

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

open class BaseActivity : SupportActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Stays null until onCreate runs; after that it formats fractions as percents with at least
     * two decimals, so 0.1234 becomes 12.34%.
     */
    protected var numberFormat: NumberFormat? = null
    //请求码基数，所有的请求码在该基数的基础上叠加
    val BASE_REQUEST_CODE = 100

    //图像请求码
    val RQ_SELECT_IMAGE = BASE_REQUEST_CODE + 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        numberFormat = NumberFormat.getPercentInstance()
        numberFormat?.setMinimumFractionDigits(2)

        requestRequiredPermission()

        PushAgent.getInstance(this).onAppStart();
    }

    //授权回调
    override open fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

        // Every denial shows the error toast. The settings dialog follows only when some
        // permission was denied permanently, because a new request would no longer prompt the
        // user.
        Toasty.error(this, "权限申请失败!").show()

        //权限被拒绝，检查某些权限是否被永远禁止
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //弹窗，帮助用户到设置中手动授权
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Toasty.success(this, "获取权限成功!").show()

        hasPermsDoNext()
    }

    override open fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Without this forwarding, EasyPermissions never calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        super.onDestroy()

        Go.instance.cancelTag(this)
    }

    //所有权限都被获取后，要执行的操作放在这
    fun hasPermsDoNext() { //需要被初始化的操作放在这里
    }

    fun requestRequiredPermission(){

        if(PermissionManager.checkPermission(this, PermissionManager.SYS_PERMS)){
            hasPermsDoNext()
        } else {
            // The grant and deny callbacks for this request receive request code 110.
            PermissionManager.requestPermission(this, "为了程序能正常使用，请允许读写权限", 110, PermissionManager.SYS_PERMS)
        }

    }

    fun toastSuccess(msg: String){
        Toasty.success(this, msg).show()
    }

    fun toastError(msg: String){
        Toasty.error(this, msg).show()
    }

    var dlg: KoDialog? = null

    /**
     * Each call builds a new dialog and replaces dlg. Tapping outside the dialog does not close
     * it, and OK runs onClickOk before dismissing.
     */
    fun alert(title: String, content: String, onClickOk: () -> Unit) {
        dlg = KoDialogBuilder(this).isDefaultDialog(true, title, content, object : DefaultDialogOnClickButtonListener() {
                override fun onClickOk(dialog: KoDialog) {
                    onClickOk()
                    dialog.dismiss()
                }
            }).setOutsideCancelable(false).build()

        if (!dlg!!.isVisible) {
            dlg!!.show()
        }
    }
}

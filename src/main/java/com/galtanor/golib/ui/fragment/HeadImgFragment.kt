/*
 * Shows a head image that opens a single-image gallery picker when tapped, with crop and
 * compression at a 1:1 aspect ratio. Control runs from onClick to takePhoto, to the picker, then
 * back to onActivityResult. A successful pick is drawn as a circle or rounded rectangle according
 * to shapeType, and its path is passed to the listener. The image view exists only after
 * onCreateView, so loadCircle and result handling throw a NullPointerException before that.
 */
package com.galtanor.golib.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galtanor.golib.R
import com.galtanor.golib.utils.GlideEngine
import com.galtanor.golib.widget.netimgv.NetImageView
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import java.util.ArrayList

class HeadImgFragment(var shapeType: ShapeType = ShapeType.Circle) : BaseFragment(), View.OnClickListener {

    enum class ShapeType {
        Circle, RoundRect
    }

    fun interface OnSelectedImgListener {
        fun onSelected(path: String)
    }

    private var imgv: NetImageView? = null
    private var selectMode: PictureSelectionModel? = null
    private var selectList: List<LocalMedia> = ArrayList()
    private var imgPath: String = ""
    private var listener: OnSelectedImgListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.widget_imv_head, container, false)
        // The root of widget_imv_head must be a NetImageView, or this cast throws.
        imgv = view as NetImageView
        imgv!!.setOnClickListener(this)
        imgv!!.loadCircle(R.mipmap.place_head)
        return view
    }

    private fun takePhoto() {
        // The builder is kept in selectMode, and the picked result comes back through
        // onActivityResult rather than as a return value.
        selectMode = PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine)
                .maxSelectNum(9)
                .isZoomAnim(true)
                .isDragFrame(true)
                .enableCrop(true)
                .compress(true)
                .minimumCompressSize(200)
                .withAspectRatio(1, 1)
                .rotateEnabled(true)
                .showCropGrid(true)
                .showCropFrame(true)
                .previewEggs(true)
                .openClickSound(true)
                .selectionMode(PictureConfig.SINGLE)

        //进入相册
        selectMode!!.forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // CHOOSE_REQUEST must match the request code passed to forResult in takePhoto.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectList = PictureSelector.obtainMultipleResult(data)
                // An empty result leaves the image, imgPath and the listener untouched.
                if (selectList.size > 0) {
                    val localMedia = selectList[0]
                    // For example, isCut true with isCompressed false gives cutPath, and isCut
                    // true with isCompressed true falls to the next branch and gives compressPath.
                    // The second condition is true whenever isCompressed is, so any compressed
                    // file wins. Media that is neither cut nor compressed gives the original path.
                    imgPath = if (localMedia.isCut && !localMedia.isCompressed) {// 裁剪过
                        localMedia.cutPath
                    } else if (localMedia.isCompressed || localMedia.isCompressed and localMedia.isCut) { // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准

                        localMedia.compressPath
                    } else { // 原图
                        localMedia.path
                    }
                    when (shapeType) {
                        HeadImgFragment.ShapeType.Circle -> imgv!!.loadCircle(imgPath)
                        HeadImgFragment.ShapeType.RoundRect -> imgv!!.loadRoundRect(imgPath)
                    }
                    // The listener runs after the view is updated, and it is skipped when none was
                    // set.
                    listener?.onSelected(imgPath)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        takePhoto()
    }

    /**
     * Always draws a circle, whatever shapeType holds.
     */
    fun loadCircle(url: String) {
        imgv!!.loadCircle(url)
    }

    fun setOnSelectedImgListener(listener: OnSelectedImgListener) {
        this.listener = listener
    }
}

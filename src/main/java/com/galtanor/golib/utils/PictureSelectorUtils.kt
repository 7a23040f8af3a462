package com.galtanor.golib.utils

import android.app.Activity

import com.galtanor.golib.Go
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

object PictureSelectorUtils {

    /**
     * The result arrives in the host Activity's onActivityResult with
     * PictureConfig.CHOOSE_REQUEST. A maxSelNum above 1 switches to multiple selection.
     */
    fun selectPicture(context: Activity, maxSelNum: Int = 1, isCrop: Boolean = true, circleCrop: Boolean = true) {
        // Cropping and compression exclude each other: enabling crop disables compression. A
        // circular crop hides the rectangular frame and grid. Compressed files are saved under
        // Go.instance.imgCacheDir.
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine)
                .maxSelectNum(maxSelNum)
                .selectionMode(if (maxSelNum > 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
                .previewImage(true)//是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(isCrop)// 是否裁剪 true or false
                .compress(!isCrop)// 是否压缩 true or false
                .hideBottomControls(false)// 是否隐藏uCrop工具栏 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .compressSavePath(Go.instance.getImgCacheDir())//压缩图片保存地址
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(circleCrop)// 是否圆形裁剪 true or false
                .showCropFrame(!circleCrop)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(!circleCrop)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false

                .openClickSound(true)// 是否开启点击声音 true or false
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .minimumCompressSize(200)// 小于200kb的图片不压缩
                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }
}

/*
 * Wraps a photo-pick-and-upload panel. Tapping the image opens a single-image gallery picker, and
 * the chosen file's local path comes back through onActivityResult. Tapping the upload button
 * sends that path with the current UploadParams and passes the response to a registered listener.
 * The params come from the "upload.json" asset, keyed by name in init, which also sets the
 * placeholder, button image and title, so init must run after onCreateView binds the views. The
 * button background switches between the configured image and a greyed one as photos are picked,
 * uploaded or shown for editing.
 */
package com.galtanor.app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.ImgFile
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.UploadParams
import com.galtanor.golib.R as KR
import com.galtanor.golib.utils.ApkUtils
import com.galtanor.golib.utils.AssetsUtils
import com.galtanor.golib.utils.GlideEngine
import com.galtanor.golib.widget.netimgv.NetImageView
import com.galtanor.golib.widget.popup.dialog.KoDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lzy.okgo.model.Response

/**
 * 封装上传图片弹层控件
 */

class UploadImgHelperFragment : JHBaseFragment() {
    // 上传接口请求成功的回调
    interface OnUploadResponseListener {
        fun onResponseListener(resp: Response<JhResponse<ArrayList<ImgFile>>>?)
    }

    companion object {

        /**
         * Returns a fragment whose arguments hold an UploadParams under the "UploadParams" key,
         * built from empty and zero values.
         */
        fun newInstance() = UploadImgHelperFragment().apply {
            arguments = Bundle().apply {
                putSerializable(
                    "UploadParams", UploadParams(
                        "", 0, 0, "0"
                    )
                )
            }
        }

    }

    private var dlg: KoDialog? = null
    private lateinit var imgvPhoto: NetImageView
    fun takePhoto() {
        // The result arrives in onActivityResult under CHOOSE_REQUEST; single selection mode means
        // only one image is picked, even though the maximum is nine.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine)
            .maxSelectNum(9)// 最大图片选择数量
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .isDragFrame(true)// 是否可拖动裁剪框
            .enableCrop(false)// 是否裁剪
            .compress(true)// 是否压缩
            .minimumCompressSize(2000)// 小于多少kb的图片不压缩
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .showCropGrid(true)// 是否显示裁剪网格
            .withAspectRatio(16, 9)
            .showCropFrame(false)
            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
            .openClickSound(true)// 是否开启点击声音
            .selectionMode(PictureConfig.SINGLE)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private var selectList: List<LocalMedia> = ArrayList()
    /**
     * Set only from the last upload response; a new pick does not clear it.
     */
    internal var isUploaded: Boolean = false // 用来标识是否上传成功
    internal var isEditState: Boolean = false // 用来标识是否处于编辑状态
    internal var uploadParams: UploadParams? = null
    internal lateinit var tvUpload: TextView
    private lateinit var tvTitle: TextView
    /**
     * Holds every entry of upload.json by name and is refilled on each init call.
     */
    private var mapper: Map<String, UploadParams> = mapOf()
    /**
     * Both the upload click handler and status test this path for emptiness.
     */
    internal var imgPath: String = "" // 用来保存当前选中照片的本地路径



    private var uploadListener: OnUploadResponseListener? = null

    fun setUploadListener(listener: OnUploadResponseListener) {
        uploadListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view =
            inflater.inflate(R.layout.fragment_upload_img_helper, container, false)
        imgvPhoto = view.findViewById(R.id.imgvPhoto)
        tvTitle = view.findViewById(KR.id.tvTitle)
        tvUpload = view.findViewById(R.id.tvUpload)

        imgvPhoto.setOnClickListener {
            takePhoto()
        }
        tvUpload.setOnClickListener {
            // Uploads only when a photo is picked and params are loaded; otherwise a toast
            // explains why, with the edit-state wording when a stored image is shown but nothing
            // new was picked.
            if (imgPath.isNotEmpty()) {
                uploadParams?.let { params ->
                    uploadImage(imgPath, params) {
                        toastSuccess(it.body().msg)
                        // A response code of 1 counts as success; the message toast appears either
                        // way, and the listener is called before the button is greyed.
                        isUploaded = it.body().code == 1
                        uploadListener?.onResponseListener(it)

                        if (isUploaded) {
                            // 上传成功后 更换按钮样式（置灰）
                            tvUpload.setBackgroundResource(R.mipmap.ico_upload_disable)
                        }

                    }
                } ?: kotlin.run {
                    toastError("请先设置上传参数!")
                }
            } else {
                val tip = if (isEditState) "你没有修改照片信息，无需重复上传!" else "你还没有选择照片!"
                toastError("$tip")
            }
        }
        // Loads the "exception" entry by default; callers may call init again with another key
        // once the view exists.
        init("exception")
        return view
    }

    private var oldBtnBgkRes: Int = 0
    fun setPlaceholderAndBtnImg(holderRes: Int, btnBgkRes: Int) {
        oldBtnBgkRes = btnBgkRes
        imgvPhoto.setImageResource(holderRes)
        tvUpload.setBackgroundResource(btnBgkRes)
    }

    /**
     * Parses upload.json on every call and takes the entry for key, so an absent key makes the !!
     * below throw. FileTarget becomes the id, which is the current driver's id or 99 when there is
     * none. The imgHolder and btnImg names are resolved to resource ids by name.
     */
    fun init(key: String, id: Int = App.driver?.id ?: 99) {
        mapper = Gson().fromJson<Map<String, UploadParams>>(
            AssetsUtils.getJson(context, "upload.json"),
            object : TypeToken<Map<String, UploadParams>>() {}.type
        )

        uploadParams = mapper[key]
        uploadParams!!.FileTarget = id.toString()

        val holderRes = ApkUtils.getResIdentifier(context, uploadParams!!.imgHolder)
        val btnImgRes = ApkUtils.getResIdentifier(context, uploadParams!!.btnImg)
        setPlaceholderAndBtnImg(holderRes, btnImgRes)

        // An empty title hides the title view rather than showing blank text.
        if (uploadParams!!.title.isNotEmpty()) {
            tvTitle.text = uploadParams!!.title
            tvTitle.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.GONE
        }
    }

    /**
     * Runs the default-id init first, then overwrites FileTarget with the given string.
     */
    fun init(key: String, fileTarget: String) {
        init(key)
        uploadParams!!.FileTarget = fileTarget
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();切勿直接使用
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();切勿直接使用
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    selectList = PictureSelector.obtainMultipleResult(data)
                    // Only the first result is used.
                    if (selectList.size > 0) {
                        val media = selectList[0]
                        // Cut but not compressed gives cutPath. Any compressed image gives
                        // compressPath, because compression runs after cropping. Otherwise the
                        // original path is used; for example, isCut and isCompressed both true
                        // picks compressPath.
                        imgPath = when {
                            media.isCut and !media.isCompressed -> {
                                // 裁剪过
                                media.cutPath
                            }
                            media.isCompressed or (media.isCompressed and media.isCut) -> {
                                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                                media.compressPath
                            }
                            else -> {
                                // 原图
                                media.path
                            }
                        }
                        imgvPhoto.load(imgPath)


                        // Restores the button image saved by setPlaceholderAndBtnImg, which an
                        // earlier upload or loadRealImg may have greyed.
                        if (imgPath.isNotEmpty()) tvUpload.setBackgroundResource(oldBtnBgkRes)

                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Shows an already stored image by URL and enters edit state, greying the button until a new
     * photo is picked; an empty URL only shows an error toast.
     */
    fun loadRealImg(url: String) {
        if (url.isEmpty()) return toastError("图片地址不能为空")
        // Past the early return the URL is non-empty, so this sets edit state to true.
        isEditState = url.isNotEmpty()
        // 如果处于图片编辑状态
        if (isEditState) {
            // 初始置灰上传按钮
            tvUpload.setBackgroundResource(R.mipmap.ico_upload_disable)
        }
        imgvPhoto.load(url)
    }

    /**
     * True when nothing is picked or the pick was uploaded. It is false only for a picked photo
     * that has not been uploaded successfully, for example imgPath set and isUploaded false.
     */
    val status: Boolean
        get() = imgPath.isEmpty() || imgPath.isNotEmpty() && isUploaded

    /**
     * Runs action only if the user confirms giving up the pending upload.
     */
    fun popAlert(action: () -> Unit) {
        alert("修改证件信息", "你有已选好的照片未上传或上传失败，你确定要放弃上传吗?") { action() }
    }

    fun isUploadSuccess(): Boolean = isUploaded
}

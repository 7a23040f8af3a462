/*
 * Builds a picker screen in code: a title, an image and, unless in header mode, a button, all
 * inside a LinearLayout arranged by the entity's settings. Tapping the image opens the
 * PictureSelector gallery with cropping and compression, and subclasses adjust that request in
 * configSelectMode before it is launched. The result returns through onActivityResult, which
 * chooses the cropped, compressed or original path, shows it and reports it to headerListener.
 * Tapping the button instead passes the button, the image and the current path to listener.
 */
package com.galtanor.golib.widget.imgpicker

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galtanor.golib.R
import com.galtanor.golib.ui.fragment.BaseFragment
import com.galtanor.golib.utils.ScreenUtils
import com.galtanor.golib.utils.GlideEngine
import com.galtanor.golib.widget.netimgv.NetImageView
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

abstract class PhotoPickerFragment: BaseFragment , View.OnClickListener{

 constructor() :this(PhotoPickerEntity()) {}

 /**
  * Layout, size and selection flags are copied once here, while path and isHeaderIcon are later
  * read and written on the shared entity itself.
  */
 constructor(entity: PhotoPickerEntity) :super(){
  buttonLayout=entity.btnLayout
  width=entity.imgvWidth
  height=entity.imgvHeight
  isMutipleSel=entity.isMutileSel
  isHeadIcon=entity.isHeaderIcon
  pickerEntity=entity
 }

 interface OnClickButtonListener {
  fun onClick(button: Button, imgv: ImageView, path:String)
 }

 interface OnClickHeaderUploadListener {
  fun onClick(imgv: ImageView, path:String)
 }

 enum class ButtonLayout{
  BOTTOM,
  RIGHTBOTTOM
 }

 private lateinit var pickerEntity:PhotoPickerEntity
 var buttonLayout=ButtonLayout.BOTTOM
 var imageView: NetImageView?=null
 var btnPicker: Button?=null
 var tvTitle:TextView?=null

 var listener:OnClickButtonListener?=null
 var headerListener:OnClickHeaderUploadListener?=null

 var container:LinearLayout?=null
 /**
  * The previous picks are passed back to the gallery so they show as already selected.
  */
 private var selectList:List<LocalMedia> = ArrayList()
 private var imgPath=""
 private var selectMode: PictureSelectionModel? =null
 private var isSetedImage=false

 var width=0f
 var height=0f
 private var isMutipleSel=false
 private var isHeadIcon=false


 override fun onCreateView(
  inflater: LayoutInflater,
  container: ViewGroup?,
  savedInstanceState: Bundle?
 ): View? {
  // Views are created here, so initView, setPickerLayoutType and load must run only after
  // onCreateView, because they dereference these views with !!.
  this.container= LinearLayout(context)
  tvTitle=TextView(context)
  tvTitle!!.setTextColor(Color.GRAY)

  imageView= NetImageView(context)
  imageView?.adjustViewBounds=true
  btnPicker= Button(context)
  this.container!!.layoutParams = LinearLayout.LayoutParams(
   LinearLayout.LayoutParams.MATCH_PARENT,
   LinearLayout.LayoutParams.MATCH_PARENT)


  initView()

  return this.container
 }

 private fun initView(){
  // Both branches add the same views and differ only in arrangement: BOTTOM stacks them vertically
  // and centred, while RIGHTBOTTOM puts them in a row aligned to the bottom end.
  when(buttonLayout){
   ButtonLayout.BOTTOM->{
    addView()
    container!!.gravity=Gravity.CENTER_HORIZONTAL
    container!!.orientation=LinearLayout.VERTICAL
   }
   ButtonLayout.RIGHTBOTTOM->{
    addView()
    container!!.gravity=Gravity.BOTTOM or Gravity.END
    container!!.orientation=LinearLayout.HORIZONTAL
   }
  }
  imageView!!.setOnClickListener(this)
  btnPicker!!.setOnClickListener(this)
 }


 private fun addView(){
  imageView!!.setImageResource(R.mipmap.idc)
  imageView!!.adjustViewBounds=true
  // Fixed indices 0, 1 and 2 keep the title, image and button in that order.
  container!!.addView(tvTitle,0,
   LinearLayout.LayoutParams(
    LinearLayout.LayoutParams.WRAP_CONTENT,
    LinearLayout.LayoutParams.WRAP_CONTENT))

  // Header mode uses a fixed 68dp square, and every other mode wraps the image's content.
  val lp=if(isHeadIcon)
   LinearLayout.LayoutParams(ScreenUtils.dp2px(context,68f),ScreenUtils.dp2px(context,68f))
  else LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
  container!!.addView(imageView,1,lp)
  val imageParams=imageView!!.layoutParams as LinearLayout.LayoutParams
  // These margins are raw pixels, not dp.
  imageParams.setMargins(20,20,20,20)
  // This reads the entity, so the isHeader value given to setPickerLayoutType decides whether the
  // button is added.
  if(!pickerEntity.isHeaderIcon)container!!.addView(btnPicker,2,
   LinearLayout.LayoutParams(
   LinearLayout.LayoutParams.WRAP_CONTENT,
   LinearLayout.LayoutParams.WRAP_CONTENT))
 }

 override fun onClick(v: View?) {
  // The button's click goes to listener, and a click on any other view starts the gallery.
  if(v is Button){
   listener?.onClick(btnPicker!!,imageView!!,pickerEntity.path)
  }else{
   takePhoto()
  }
 }

 override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
  super.onActivityResult(requestCode, resultCode, data)
  // CHOOSE_REQUEST must match the request code passed to forResult in takePhoto.
  if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
   selectList = PictureSelector.obtainMultipleResult(data)

   // Only the first picked item is used, even in multiple mode.
   if(selectList.size>0){
    var media=selectList[0]
    // For example, isCut=true with isCompressed=false gives cutPath, isCut=true with
    // isCompressed=true gives compressPath, and neither flag gives the original path.
    if(media.isCut and !media.isCompressed){
     pickerEntity.path=media.cutPath}
    else if(media.isCompressed or (media.isCompressed and media.isCut)){
     pickerEntity.path=media.compressPath}
    else { pickerEntity.path =  media.path }
    imageView!!.setImageURI(Uri.fromFile(File(pickerEntity.path)))
    isSetedImage=true
    imgPath=pickerEntity.path
    if(isSetedImage)headerListener?.onClick(imageView!!,imgPath)
   }
  }
 }

 private fun takePhoto(){
  // A maxSelectNum of 9 only matters when MULTIPLE mode is chosen below.
  selectMode=PictureSelector.create(this)
   .openGallery(PictureMimeType.ofImage())
   .imageEngine(GlideEngine)
   .maxSelectNum(9)
   .isZoomAnim(true)
   .isDragFrame(true)
   .enableCrop(true)// 是否裁剪 true or false
   .compress(true)// 是否压缩 true or false
   .minimumCompressSize(200)// 小于200kb的图片不压缩
   .rotateEnabled(true) //裁剪是否可旋转图片
   .showCropGrid(true)  //是否显示裁剪矩形网格 圆形裁剪时建议设为false
   .withAspectRatio(16, 9)
   .showCropFrame(true)
   .previewEggs(true)
   .openClickSound(true)

  .selectionMode(if(isMutipleSel)PictureConfig.MULTIPLE else PictureConfig.SINGLE)
   .selectionMedia(selectList)

  // The subclass hook runs after every base option is set, so its values are the last ones passed
  // before launch.
  configSelectMode(selectMode!!)
  selectMode!!.forResult(PictureConfig.CHOOSE_REQUEST)
 }

 /**
  * Clears the container and rebuilds it with the new arrangement and header flag.
  */
 fun setPickerLayoutType(btnLayout:ButtonLayout=ButtonLayout.BOTTOM, isHeader:Boolean=false){
  pickerEntity.isHeaderIcon=isHeader
  buttonLayout=btnLayout
  container?.removeAllViews()
  initView()
 }
 fun load(url:String){
  imageView!!.load(url)
 }

 abstract fun configSelectMode(model:PictureSelectionModel)
}

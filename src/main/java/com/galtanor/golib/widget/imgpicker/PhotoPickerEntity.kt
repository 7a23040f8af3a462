/*
 * Settings a picker fragment copies when it is constructed; path also receives the picked image's
 * file path.
 */
package com.galtanor.golib.widget.imgpicker

 class PhotoPickerEntity{
  var path:String=""
  var btnLayout: PhotoPickerFragment.ButtonLayout=PhotoPickerFragment.ButtonLayout.BOTTOM
  var imgvHeight:Float=200f
  var imgvWidth:Float=200f
  var isMutileSel:Boolean=false
  var isHeaderIcon=false
 }

/*
 * Concrete picker that keeps the base flow and sets a 3:2 crop ratio, passed after the base's
 * 16:9.
 */
package com.galtanor.golib.widget.imgpicker

import com.luck.picture.lib.PictureSelectionModel

class ImagePickerFragment : PhotoPickerFragment {

 constructor() :this(PhotoPickerEntity()) {}

 constructor(entity: PhotoPickerEntity) :super(entity){ }

 override fun configSelectMode(model: PictureSelectionModel) {
  model.withAspectRatio(3,2)
 }
}

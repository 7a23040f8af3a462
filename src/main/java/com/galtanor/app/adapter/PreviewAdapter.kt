/*
 * PreviewItem lists are bound exactly as base preview items, with no override.
 */
package com.galtanor.app.adapter

import com.galtanor.app.entity.PreviewItem

class PreviewAdapter(layoutRes: Int, datas: List<PreviewItem>) :
        BasePreviewAdapter(layoutRes, datas)

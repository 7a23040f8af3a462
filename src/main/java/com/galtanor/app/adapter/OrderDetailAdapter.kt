/*
 * OrderDetailItem lists are bound exactly as base preview items, with no override.
 */
package com.galtanor.app.adapter

import com.galtanor.app.entity.OrderDetailItem

class OrderDetailAdapter(layoutRes: Int, datas: List<OrderDetailItem>) :
        BasePreviewAdapter(layoutRes, datas)

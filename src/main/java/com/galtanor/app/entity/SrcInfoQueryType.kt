package com.galtanor.app.entity

/**
 * Every field defaults to its no-filter value, -1 or an empty string, so a default instance
 * filters nothing; set only the fields being filtered.
 */
data class SrcInfoQueryType(
    var OrderType: Int =-1,
    var SLR_LoadAddrAreaPath: String="",
    var SLR_UnloadAddrAreaPath: String="",
    var InfoPriceIsOnline: Int=-1,
    var StartTime:Int=-1,
    var SEGT_AddressRange: String="",
    var SELT_AddressRange: String="",
    var SEGT_SubletTotalPrice: String="",
    var SELT_SubletTotalPrice: String=""
)

/**
//orderType:	0零担 1整车 2 配送 -1 不筛选
//loadAreas,unloadAreas:	上下货地省市区拼接字符串,以","分割 例:上海市,杨浦区,彭浦镇,四平路街道 没有街道则为空
//infoPriceIsOnline:	司机是否需要报价 -1 不筛选  0不需要 1需要
//startTime: 出发时间过滤 -1 不筛选  1 今天 2明天 3后天
//segtRange,seltRange 整车/零担 区间输入框值 空不筛选
//segtPrice,seltPrice  整车/零担 全价输入框值 空不筛选
 *
 *
 */

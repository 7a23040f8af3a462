/*
 * Base adapter that picks one of BaseQuickAdapter's item load animations from an enum.
 * setAnimModel stores the choice and maps it to an index from 0 to 4. initAnim turns that index
 * into the matching openLoadAnimation call, while NoAnim calls openLoadAnimation with no argument.
 */
package com.galtanor.golib.recycleview.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class BasePowerfulAdapter<T>(
    layoutRes: Int,
    datas: List<T>
) : BaseQuickAdapter<T, BaseViewHolder>(layoutRes, datas) {

    var animType =
        AnimType.Random

    /**
     * Runs after animType is set, so each new adapter starts with Random, meaning one of five
     * animations is drawn when the adapter is built.
     */
    init {
        setAnimModel(animType)
    }

    /**
     * 0 ~ 4 ， 共5种加载动画
     */
    private fun initAnim(type: Int){
        when(type){
            0 -> openLoadAnimation(BaseQuickAdapter.ALPHAIN)
            1 -> openLoadAnimation(BaseQuickAdapter.SCALEIN)
            2 -> openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
            3 -> openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT)
            4 -> openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT)
        }
    }

    /**
     * 数据加载动画枚举
     */
    enum class AnimType{
        NoAnim, Random, AlphaIn, ScaleIn, SlideIn_Bottom, SlideIn_Left, SlideIn_Right
    }

    fun setAnimModel(type: AnimType){
        animType = type
        when(animType) {
            AnimType.NoAnim -> openLoadAnimation()
            // The draw happens once per call; a draw of 3, for example, gives SLIDEIN_LEFT for
            // this adapter until setAnimModel is called again.
            AnimType.Random -> initAnim((0..4).random())
            AnimType.AlphaIn -> initAnim(0)
            AnimType.ScaleIn -> initAnim(1)
            AnimType.SlideIn_Bottom -> initAnim(2)
            AnimType.SlideIn_Left -> initAnim(3)
            AnimType.SlideIn_Right -> initAnim(4)
            else -> {}
        }
    }

}

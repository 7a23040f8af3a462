/*
 * An ImageView that hands all image loading to Glide, using the Context kept at construction. Each
 * load overload passes a different source type (URL string, File, resource id or Uri) into the
 * same with, load, into chain, which targets this view. The rounded and circle variants add a
 * RequestOptions transform before into.
 */
package com.galtanor.golib.widget.netimgv

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.io.File

class NetImageView : ImageView {


    private var mContext: Context

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        mContext = context;
    }

    /**
     * Both shorter constructors delegate to the three-argument one, so mContext is always assigned
     * before any load call can run.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun load(url: String) {
        Glide
            .with(mContext)
            .load(url)
            .into(this)
    }

    fun load(file: File) {
        Glide
            .with(mContext)
            .load(file)
            .into(this)
    }

    fun load(imgRes: Int) {
        Glide
            .with(mContext)
            .load(imgRes)
            .into(this)
    }

    fun load(uri: Uri) {
        Glide
            .with(mContext)
            .load(uri)
            .into(this)
    }

    fun loadRoundRect(url: String){
        // RoundedCorners takes its radius in pixels, so 6 means 6 px at any screen density.
        val options = RequestOptions.bitmapTransform(RoundedCorners(6))
        Glide
            .with(mContext)
            .load(url)
            .apply(options)
            .into(this)
    }


    fun loadCircle(url: String){
        // Both circle loaders skip the disk and memory caches, so each call fetches and crops the
        // source again.
        val options = RequestOptions.circleCropTransform()
            .diskCacheStrategy(DiskCacheStrategy.NONE)//不做磁盘缓存
            .skipMemoryCache(true);

        Glide
            .with(mContext)
            .load(url)
            .apply(options)
            .into(this)
    }

    fun loadCircle(resId: Int){
        val options = RequestOptions.circleCropTransform()
            .diskCacheStrategy(DiskCacheStrategy.NONE)//不做磁盘缓存
            .skipMemoryCache(true);

        Glide
            .with(mContext)
            .load(resId)
            .apply(options)
            .into(this)
    }






}

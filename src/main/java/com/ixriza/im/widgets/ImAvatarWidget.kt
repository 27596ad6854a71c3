/*
 * Shows an avatar image clipped to a radius inside a square frame image, both loaded through
 * Glide. Construction reads an optional size ratio from a string resource, and the frame drawable,
 * avatar drawable and radius from XML attributes. onMeasure sizes the frame to the measured width,
 * or to DEFAULT_SIZE, and sets the avatar to that width times the ratio. setAvatar and setFrame
 * load URL or path strings with IMGlideKey as the signature, so changed local files reload. When
 * no placeholder is given, they fall back to mipmaps looked up by name.
 */
package com.ixriza.im.widgets

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixriza.chat.res.common.R

class ImAvatarWidget: RelativeLayout {
    private val ivAvatar: RoundImageView by lazy {
        findViewById(R.id.ivAvatar)
    }
    private val ivFrame: ImageView by lazy {
        findViewById(R.id.ivFrame)
    }
    private var avatarFrameSize = DEFAULT_SIZE
    private var ratio = 0.88f
    /**
     * The size before the first measure is 132 * 0.88 = 116.16, truncated to 116.
     */
    private var avatarSize = (DEFAULT_SIZE * ratio).toInt()
    /**
     * A value of -1 means no radius was given, so onMeasure uses half the avatar size instead.
     */
    private var radius = -1f

    /**
     * The resource is looked up by name on first use; getIdentifier returns 0 when no such mipmap
     * exists.
     */
    private val mFramePlaceHolder by lazy {
        try {
            resources.getIdentifier("ic_default_pic_box", "mipmap", context.packageName)
        } catch (e: Exception) {
            0
        }
    }
    private val mAvatarPlaceHolder by lazy {
        try {
            resources.getIdentifier("ic_default_pic", "mipmap", context.packageName)
        } catch (e: Exception) {
            0
        }
    }
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The ratio text must parse as a float. A missing resource (id 0) or unparsable text keeps
        // 0.88.
        val avatarRatio = resources.getIdentifier("im_avatar_ratio", "string", context.packageName)
        if (avatarRatio > 0) {
            try {
                ratio = (resources.getString(avatarRatio).toFloat())
            } catch (e: Exception) {

            }
        }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImAvatarWidget)
        // The layout must be inflated before ivFrame or ivAvatar is touched, because their lazy
        // findViewById runs on first access.
        inflate(context, R.layout.im_avatar, this)
        val frameSrc = typedArray.getDrawable(R.styleable.ImAvatarWidget_frameSrc)
        frameSrc?.apply {
            ivFrame.setImageDrawable(this)
        }
        val avatarSrc = typedArray.getDrawable(R.styleable.ImAvatarWidget_avatarSrc)
        avatarSrc?.apply {
            ivAvatar.setImageDrawable(this)
        }
        // The value is read in pixels. Without the attribute it stays -1.
        radius = typedArray.getDimension(R.styleable.ImAvatarWidget_avatarRadius, -1f)

        // The typed array is recycled only after its last read.
        typedArray.recycle()
    }

    fun hideFrame() {
        ivFrame.visibility = View.INVISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val specModeWidth = MeasureSpec.getMode(widthMeasureSpec)
        // Only EXACTLY takes the size from the width measure spec; AT_MOST and UNSPECIFIED fall back
        // to 132 px.
        val width = if (specModeWidth != MeasureSpec.AT_MOST && specModeWidth != MeasureSpec.UNSPECIFIED) {
            MeasureSpec.getSize(widthMeasureSpec)
        } else {
            DEFAULT_SIZE
        }
        avatarFrameSize = width
        // A ratio of zero or below keeps the previous avatarSize. For example, an exact width of
        // 200 with ratio 0.88 gives 176.
        if (ratio > 0) {
            avatarSize = (avatarFrameSize * ratio).toInt()
        }
        if (radius >= 0) {
            ivAvatar.setRadius(radius)
        } else {
            // The radius is half the avatar side, so 176 gives 88 and the avatar is drawn as a
            // circle.
            ivAvatar.setRadius(avatarSize / 2)
        }
        ivAvatar.layoutParams.width = avatarSize
        ivAvatar.layoutParams.height = avatarSize
        ivFrame.layoutParams.width = avatarFrameSize
        ivFrame.layoutParams.height = avatarFrameSize
    }

    /**
     * Any failure while building or starting the load is caught and only printed, so the view
     * keeps its current image.
     */
    fun setAvatar(avatarSrc: String?, placeHolder: Int = 0) {
        try {
            val options = RequestOptions()
                .useAnimationPool(false)
                .centerCrop()
                .signature(IMGlideKey(avatarSrc, context))

            // A placeholder id above 0 is used as given. Otherwise the looked-up default is used,
            // which may be 0.
            if (placeHolder > 0) {
                options.placeholder(placeHolder)
            } else {
                options.placeholder(mAvatarPlaceHolder)
            }
            Glide.with(context)
                .load(avatarSrc)
                .apply(options)
                .into(ivAvatar)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The frame is requested first, then the avatar. A failure in one does not stop the other.
     */
    fun setAvatarAndFrame(frameSrc: String?, avatarSrc: String?, framePlaceHolder: Int = 0, avatarPlaceHolder: Int = 0) {
        setFrame(frameSrc, framePlaceHolder)
        setAvatar(avatarSrc, avatarPlaceHolder)
    }

    fun setFrame(frameSrc: String?, placeHolder: Int = 0) {
        try {
            val options = RequestOptions()
                .useAnimationPool(false)
                .centerCrop()
                .signature(IMGlideKey(frameSrc, context))
            if (placeHolder > 0) {
                options.placeholder(placeHolder)
            } else {
                options.placeholder(mFramePlaceHolder)
            }
            Glide
                .with(context)
                .load(frameSrc)
                .apply(options)
                .into(ivFrame)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The size is in pixels and is used whenever the width spec is not EXACTLY.
         */
        const val DEFAULT_SIZE = 132
    }
}

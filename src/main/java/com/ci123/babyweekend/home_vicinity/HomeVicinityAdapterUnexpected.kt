/*
 * Adapter for a list of nearby items followed by one trailing footer item. Data rows show a square
 * Glide image, an optional title and a formatted price, and open a detail screen when tapped. When
 * the list is a BaseRecyclerView, a touch listener widens the footer's right margin as the list
 * scrolls by dx, animates it back on release, and calls OnViewMoreListener if the list was slid
 * far enough. onCreateViewHolder must run first, because it sets contentImageHeight and the footer
 * view and params that binding and the touch listener later read.
 */
package com.ci123.babyweekend.home_vicinity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions
import com.ci123.babyweekend.R
import com.ci123.babyweekend.StoreDetailActivity
import com.ci123.babyweekend.application.MyApplication
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform
import com.ci123.babyweekend.home_vicinity.bean.HomeVicinityBean
import com.ci123.babyweekend.recycler.BaseRecyclerTouchImpl
import com.ci123.babyweekend.recycler.BaseRecyclerView
import com.ci123.babyweekend.recycler.RecyclerViewHelper
import com.ci123.babyweekend.tenant.TenantDetailActivity
import com.ci123.babyweekend.util.DensityUtils
import com.ci123.babyweekend.util.DeviceUtils

/**
 * host starts the detail activities and gives the context for the corner radius; a null data list
 * makes the adapter empty.
 */
class HomeVicinityAdapterUnexpected(private val host: Activity, private val data: List<HomeVicinityBean>?) :
    RecyclerView.Adapter<HomeVicinityAdapterUnexpected.ViewHolder>() {

    companion object {
        private const val TAG = "HomeVicinityAdapterUn"
        private const val TYPE_DATA = 1
        private const val TYPE_FOOTER = 2
        private const val CORNERS_IN_DP = 5
    }

    /**
     * Set to the item width each time a data holder is created, so images are square; it stays 0
     * until then.
     */
    private var contentImageHeight: Int = 0
    private var recyclerView: RecyclerView? = null

    private val requestOptions = RequestOptions()
            .placeholder(R.drawable.head_default)
    private val imgTransform: Transformation<Bitmap> = CenterCropRoundedCornersTransform(DensityUtils.dp2px(host, CORNERS_IN_DP))

    /**
     * Drag offset in pixels, grown by scrolling, capped at MAX_OFFSET and reset to 0 by boundBack.
     */
    private var footerRightMargin: Int = 0
    /**
     * Set only when the footer holder is created, and refers to the same params object as
     * footerView's layout params.
     */
    private var footerParams: RecyclerView.LayoutParams? = null
    private var footerView: View? = null

    private var onViewMoreListener: OnViewMoreListener? = null

    override fun getItemViewType(position: Int): Int {
        // The last position is always the footer, so with 4 beans itemCount is 5 and position 4 is
        // TYPE_FOOTER.
        return if (position == itemCount - 1) TYPE_FOOTER else TYPE_DATA
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

        // Only a BaseRecyclerView accepts this listener, so with any other RecyclerView the footer
        // never stretches and onViewMore never fires.
        if (recyclerView is BaseRecyclerView) {
            recyclerView.setRecyclerTouchListener(object : BaseRecyclerTouchImpl() {
                // Safe to dereference because the field was assigned just above, before this
                // object is built.
                private val context: Context = this@HomeVicinityAdapterUnexpected.recyclerView!!.context
                private val ANIM_DURATION = 600
                private val MAX_OFFSET = DensityUtils.dp2px(context, 80f)


                override fun onScrolled(dx: Int, dy: Int) {
                    if (footerView != null && footerView?.visibility != View.GONE) {
                        // Each scroll adds the absolute dx, so movement in either direction widens
                        // the footer until it reaches the 80dp cap.
                        footerRightMargin += Math.abs(dx)
                        if (footerRightMargin > MAX_OFFSET) footerRightMargin = MAX_OFFSET
                        footerParams!!.rightMargin = footerRightMargin
                        footerView!!.layoutParams = footerParams
                    }
                }

                override fun onCancelTouch() {
                    if (onViewMoreListener != null) {
                        // Half of MAX_OFFSET is passed to RecyclerViewHelper as the slide
                        // threshold for triggering the callback.
                        val isBound = RecyclerViewHelper.isSlidedToEndOffset(recyclerView, MAX_OFFSET / 2)
                        if (isBound) {
                            onViewMoreListener!!.onViewMore()
                        }
                    }
                    // Runs on every release, whether or not onViewMore was called.
                    boundBack()
                }

                private fun boundBack() {
                    if (footerView != null && footerView?.visibility != View.GONE) {
                        // The animator takes the current margin before the field is reset to 0, so
                        // the footer shrinks over 600 ms while the next drag starts counting from
                        // zero.
                        val animator = ValueAnimator.ofInt(footerRightMargin, 0)
                        footerRightMargin = 0
                        animator.run {
                            addUpdateListener { animation ->
                                footerParams!!.rightMargin = (animation.animatedValue) as Int
                                footerView!!.layoutParams = footerParams
                            }
                            duration = ANIM_DURATION.toLong()
                            start()
                        }
                    }
                }
            })
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val context: Context = viewGroup.context
        // Any type other than TYPE_DATA inflates the footer layout.
        val layoutId = if (viewType == TYPE_DATA) R.layout.item_home_vicinity else R.layout.home_vicinity_footer
        val view: View = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)
        val params: RecyclerView.LayoutParams = view.layoutParams as RecyclerView.LayoutParams

        val viewHolder: ViewHolder
        if (viewType == TYPE_DATA) {
            params.rightMargin = DensityUtils.dp2px(context, 12f)
            // Three items fit across the screen after 36dp is taken off. For example, a 1080px
            // screen with 36dp equal to 108px gives (1080 - 108) / 3 = 324px, which is also the
            // image height.
            params.width = (DeviceUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 36f)) / 3
            contentImageHeight = params.width
            viewHolder = ItemViewHolder(view)
        } else {
            // The footer starts with no margin, and only the touch listener widens it.
            params.rightMargin = 0
            footerView = view
            // Stores the same params object that is updated below, so later margin changes act on
            // the live footer.
            footerParams = footerView!!.layoutParams as RecyclerView.LayoutParams
            viewHolder = FooterHolder(view)
        }
        view.layoutParams = params
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.onBind(position)
    }

    override fun getItemCount(): Int {
        // One extra slot holds the footer, and null data gives 0 items, so there is no footer
        // either.
        return data?.size?.plus(1) ?: 0
    }

    fun setOnViewMoreListener(onViewMoreListener: OnViewMoreListener) {
        this.onViewMoreListener = onViewMoreListener
    }

    /**
     * The abstract onBind lets onBindViewHolder pass the position to either row kind without a
     * type check.
     */
    abstract inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal abstract fun onBind(position: Int)
    }

    inner class ItemViewHolder(itemView: View) : ViewHolder(itemView) {
        internal lateinit var img: ImageView
        internal lateinit var tvTitle: TextView // 标题
        internal lateinit var tvPrice: TextView

        override fun onBind(position: Int) {
            // The position indexes data directly, and the footer position never gets here because
            // it binds through FooterHolder.
            val bean = data!![position]
            img = itemView.findViewById<ImageView>(R.id.img)!!
            tvTitle = itemView.findViewById<TextView>(R.id.text_title)!!
            tvPrice = itemView.findViewById<TextView>(R.id.text_price)!!

            val layoutParams = img.layoutParams
            // Uses the width from onCreateViewHolder so the image is square.
            layoutParams.height = contentImageHeight
            img.layoutParams = layoutParams

            Glide.with(MyApplication.context)
                    .load(bean.img)
                    .apply(requestOptions)
                    .transform(imgTransform)
                    .into(img) //图片

            val title = bean.title
            if (TextUtils.isEmpty(title)) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = title
            }

            val price = bean.price
            if (!TextUtils.isEmpty(price)) {
                tvPrice.visibility = View.VISIBLE
                // For any price other than the free label, the first character is drawn at 0.7 of
                // 16sp. The span range 0 to 1 is valid because the string was checked to be
                // non-empty.
                if ("免费" != price) {
                    val ssPrice = SpannableString(price)
                    val sizeSpan = RelativeSizeSpan(0.7f)
                    ssPrice.setSpan(sizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvPrice.text = ssPrice
                    tvPrice.textSize = 16f
                } else {
                    tvPrice.textSize = 14f
                    tvPrice.text = price
                }
            } else {
                // INVISIBLE rather than GONE keeps the row's space.
                tvPrice.visibility = View.INVISIBLE
            }

            val id = bean.id
            val cate = bean.cate
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent()
                    // Category "7" opens TenantDetailActivity with the id unchanged, and every
                    // other category opens StoreDetailActivity with the id converted by toInt.
                    if (cate == "7") {
                        intent.component = ComponentName(host, TenantDetailActivity::class.java)
                        intent.putExtra("store_id", id)
                    } else {
                        intent.setClass(host, StoreDetailActivity::class.java)
                        intent.putExtra("store_id", id.toInt())
                    }
                    intent.putExtra("order_from", "首页附近推荐")
                    host.startActivity(intent)
                    host.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none)
                }
            })
        }
    }

    private inner class FooterHolder(itemView: View) : ViewHolder(itemView) {
        override fun onBind(position: Int) {
            // The footer is hidden when there are fewer than 3 beans, and while it is GONE the
            // touch listener neither stretches it nor animates it back.
            itemView.visibility = if (data != null && data.size < 3) View.GONE else View.VISIBLE
        }
    }

    interface OnViewMoreListener {
        fun onViewMore()
    }
}

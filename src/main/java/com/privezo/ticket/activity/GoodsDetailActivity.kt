/*
 * Shows one goods item: it reads the goods and item ids from the launch intent, fetches the detail
 * and the picture list, and lets the user share, copy a link text or go on to the coupon screen.
 * The picture list becomes a column of fixed-height placeholder ImageViews under the layout's
 * existing children. A scroll listener loads each placeholder only once it enters view, then
 * resizes it and its container. Opening the coupon screen needs both the app login and the
 * third-party login, and login() runs the latter when it is missing. setListener and fillData run
 * once, from onStart.
 */
package com.privezo.ticket.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.ali.auth.third.ui.context.CallbackContext
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback
import com.bumptech.glide.Glide
import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.ObservableScrollView
import com.privezo.ticket.base.model.GeneralResult
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.model.GoodsVO
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.StringUtils
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.glideLoad

import java.io.Serializable

class GoodsDetailActivity : BaseActivity() {
    var goods: GoodsVO? = null
    var image_urls: List<String>? = null
    /**
     * Placeholder views keyed by their position in image_urls, so the scroll listener can pair a
     * view with its URL.
     */
    val images = HashMap<Int, ImageView>()
    /**
     * Positions whose load has started; nothing removes them, so each picture is requested at most
     * once.
     */
    val loadingImages = mutableListOf<Int>()
    /**
     * Placeholder height in pixels given to every picture before it loads, and added to the
     * container for each one.
     */
    val image_height = 400
    private var isLoad: Boolean? = false

    override fun setupView() {

    }

    override fun fillData() {


        val extras = intent.extras
        // The id arrives as any value and is parsed through its string form. A non-positive id
        // shows a message but leaves the screen open, while a missing itemId also closes it.
        var goodsId: Long? = extras.get("goodsId").toString().toLong()
        if (goodsId!! <= 0) {
            showToast("商品数据错误")
            return
        }
        val itemId = extras.get("itemId") as String?
        if (itemId == null) {
            Toast.makeText(this@GoodsDetailActivity, "商品数据错误", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // The picture list and the detail are requested independently, so either callback may run
        // first.
        execute(api(this).getGoodsPics(itemId), { result: ListResult<String> ->
            this@GoodsDetailActivity.image_urls = result.list
            addImages()
        })
        var get_goods_call = api(this).getGoodsDetail(goodsId)
        execute(get_goods_call, { result: GeneralResult<GoodsVO> ->
            if (!isDestroyed) {
                this@GoodsDetailActivity.goods = result.value
                Glide.with(this).load(goods!!.detailPic).into(findViewById<View>(R.id.goods_detail_pic) as ImageView)
                findViewById<TextView>(R.id.goods_detail_name).setText(goods!!.title)
                findViewById<TextView>(R.id.goods_addr).setText(goods!!.address)
                findViewById<RelativeLayout>(R.id.goods_tag1_layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.goods_tag2_layout).visibility = View.GONE
                if (StringUtils.isNotEmpty(goods!!.tag)) {
                    // Trailing empty entries are dropped, so "a,b," gives ["a","b"]. Only the
                    // first two tags are shown, and each tag layout becomes visible only when it
                    // has text.
                    val tags = goods!!.tag.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    findViewById<TextView>(R.id.goods_tag1).setText(tags[0])
                    if (tags.size >= 2) {
                        findViewById<TextView>(R.id.goods_tag2).setText(tags[1])
                        findViewById<RelativeLayout>(R.id.goods_tag1_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.goods_tag2_layout).visibility = View.VISIBLE
                    } else
                        findViewById<RelativeLayout>(R.id.goods_tag1_layout).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.goods_coupon).text = goods!!.coupon.toString() + "元券"
                var priceStr = goods!!.sellPrice
                // The integer part keeps the dot: "12.50" gives "12." and "50". With no dot,
                // indexOf is -1, so the integer part is "" and the decimal part is the whole
                // string.
                var priceInt = priceStr.substring(0, priceStr.indexOf(".") + 1)
                var priceDec = priceStr.substring(priceStr.indexOf(".") + 1)
                findViewById<TextView>(R.id.goods_price_int).text = priceInt
                findViewById<TextView>(R.id.goods_price_dec).text = priceDec
                findViewById<TextView>(R.id.goods_org_price).text = goods!!.price
                // The original price is drawn struck through, next to the selling price.
                findViewById<TextView>(R.id.goods_org_price).apply { paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
                findViewById<TextView>(R.id.goods_desc).text = goods!!.desc
            }
        })


    }

    /**
     * Set by the coupon click handler before login() runs, because login() dereferences it.
     */
    var alibcLogin: AlibcLogin? = null

    override fun setListener() {
        // 设置返回监听
        findViewById<LinearLayout>(R.id.stock_buy_back).setOnClickListener { finish() }
        findViewById<RelativeLayout>(R.id.share).setOnClickListener(View.OnClickListener {
            if(this.goods!=null){
                var title = this.goods!!.name
                var description = this.goods!!.desc
                var imageUrl = this.goods!!.pic
                // The share link is the H5 base, then the goods id, then a query flag, for example
                // base + "42?shared=true".
                var url = Constant.H5_SHARE + this.goods!!.id + "?shared=true"
                showShare(this@GoodsDetailActivity,description,title,url,imageUrl)
            }
        })
        // 设置领券点击监听

        var getCoupon = findViewById<Button>(R.id.get_coupon)
        getCoupon!!.setOnClickListener(View.OnClickListener {
            alibcLogin = AlibcLogin.getInstance()
            // Both the app session and the SDK session are required. If either is missing, login()
            // runs and opens the coupon screen itself once it succeeds.
            if (isLoggedIn(this) && alibcLogin!!.isLogin) {
                var goodsCouponIntent = Intent(this@GoodsDetailActivity, GoodsCouponActivity::class.java)
                goodsCouponIntent.putExtra("goods", goods as Serializable?)
                this@GoodsDetailActivity.startActivity(goodsCouponIntent)
            } else {
                this@GoodsDetailActivity.login(it)
            }
        })
        // copy
        findViewById<RelativeLayout>(R.id.copy).setOnClickListener(View.OnClickListener {
            if (this.goods != null) {
                // The copied text is the description, a newline and the fetched text. If the
                // request fails, the goods URL is used in its place, and the same message is shown
                // either way.
                val itemId = intent.extras.get("itemId") as String
                execute(api(this).getTkl(itemId),
                        { result: GeneralResult<String> ->
                            copy(this.goods!!.desc + "\n" + result.value, this)
                            showToast("复制成功,快分享给好友吧")
                        }, { call, t ->
                    copy(this.goods!!.desc + "\n" + goods!!.goodsUrl, this)
                    showToast("复制成功,快分享给好友吧")
                })
            }
        })
        // 设置显示图片监听
        var observableScrollView = findViewById<ObservableScrollView>(R.id.channel_scroll_view)
        observableScrollView.setScrollViewListener { v, x, y, oldX, oldY ->
            var mScrollBoundsRect = Rect()
            // The scroll view's own bounds are taken first, but getLocalVisibleRect below
            // overwrites the rect for each image; only its boolean result, whether any part is on
            // screen, is used.
            v.getHitRect(mScrollBoundsRect)

            for ((index, image) in images) {
                if (image.getLocalVisibleRect(mScrollBoundsRect) && !loadingImages.contains(index)) {
                    loadingImages.add(index)
                    val url = image_urls!![index]
                    // The variable ext ends up holding the URL to load. For jpg or jpeg URLs a
                    // size/quality suffix is appended, for example "a.jpg" becomes
                    // "a.jpg_800x800q90.jpg". Other URLs, including those without a dot, load
                    // unchanged.
                    var dotIndex = url.lastIndexOf('.')
                    var ext = ""
                    if (dotIndex == -1)
                        ext = url
                    else
                        ext = url.substring(url.lastIndexOf('.') + 1)
                    ext = if ("jpg" == ext || "jpeg" == ext) {
                        "${url}_800x800q90.$ext"
                    } else {
                        url
                    }
                    glideLoad(ext) {
                        var image = images[index]
                        image!!.setImageDrawable(it)
                        // The height keeps the drawable's aspect ratio at the view's current
                        // width. For example, a 800x1200 drawable in a 1080-pixel-wide view gives
                        // 1080*1200/800 = 1620.
                        val height = (1.0 * it!!.getIntrinsicHeight() * image!!.getWidth() / it.getIntrinsicWidth()).toInt()
                        var layoutParams = image!!.layoutParams
                        layoutParams.height = height
                        image!!.layoutParams = layoutParams
                        var container = findViewById<ObservableScrollView>(R.id.channel_scroll_view).getChildAt(0) as RelativeLayout
                        // The container already counted image_height for this picture, so it grows
                        // by the difference: 1620 - 400 = 1220 in the example above.
                        var containerHeight = height + container.height - image_height
                        var containerParams = container.layoutParams
                        containerParams.height = containerHeight
                        container.layoutParams = containerParams
                        container.requestLayout()
                    }
                }
            }
        }
    }

    /**
     * Called from the picture-list callback. Each URL adds one placeholder view below whatever is
     * currently the last child of the scroll view's only child, and the map index matches the
     * URL's position.
     */
    fun addImages() {
        var img_index = 0
        var line_height=image_height
        for (url in image_urls!!) {
            var i_view = ImageView(this)
            i_view.scaleType = ImageView.ScaleType.CENTER_CROP
            var layout = findViewById<ObservableScrollView>(R.id.channel_scroll_view).getChildAt(0) as RelativeLayout
            var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            val lastChild = layout.getChildAt(layout.childCount - 1)
            // Anchoring to the current last child stacks the pictures in list order below the
            // existing content.
            layoutParams.addRule(RelativeLayout.BELOW, lastChild.id)
            i_view.layoutParams = layoutParams
            i_view.maxHeight=8000
            i_view.adjustViewBounds=true
            // A generated id is needed so the next picture's BELOW rule can refer to this view.
            i_view.id = View.generateViewId()
            i_view.setLayoutParams(i_view.getLayoutParams().also { it.height=image_height })
            layout.addView(i_view)
            // The container height is its current height plus one placeholder height per picture
            // added.
            val layoutHeight =line_height+layout.getHeight()
            var param = layout.layoutParams
            param.height = layoutHeight
            layout.layoutParams = param
            images[img_index] = i_view
            img_index ++
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result is also forwarded to the auth SDK's CallbackContext after the base handling.
        CallbackContext.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * setListener and fillData run on the first onStart only, so returning to this screen keeps
     * the listeners, the goods and the pictures it already has.
     */
    override fun onStart() {
        super.onStart()
        once.run {
            setListener()
            fillData()
        }

    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.goods_detail)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Explicit finish after the default back handling.
        finish()
    }

    public override fun onPause() {
        super.onPause()
        // Analytics pause and resume are paired with the activity's own onPause and onResume.
        MobclickAgent.onPause(this)
    }

    public override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    protected override fun onDestroy() {
        super.onDestroy()
    }

    fun doPullUpEvent() {
        // Sets the flag only once and only after the goods have loaded; nothing else in this class
        // reads it.
        if (!isLoad!! && goods != null) {
            this.isLoad = true
        }
    }

    fun login(view: View) { // 手动显示登录界面
        // On success, the SDK session's nick, openId and avatar are sent as a third-party user.
        // The returned token and a third-party flag are stored, and then the coupon screen opens
        // with the current goods.
        alibcLogin!!.showLogin(this@GoodsDetailActivity, object : AlibcLoginCallback {
            override fun onSuccess() {
                //获取会话信息
                var session = alibcLogin!!.session //拿取对应信息
                //直接就是登录状态
                var thirdLoginUser = User()
                thirdLoginUser.nickName = session.nick
                thirdLoginUser.tbThirdId = session.openId
                thirdLoginUser.avatar = session.avatarUrl
                thirdLoginUser.source = "taobao"
                execute(api(this@GoodsDetailActivity).thirdLogin(thirdLoginUser), { result: GeneralResult<String> ->
                    this@GoodsDetailActivity.setSharePreference("token", result.value)
                    this@GoodsDetailActivity.setSharePreference("isThird", "true")
                    var goodsCouponIntent = Intent(this@GoodsDetailActivity, GoodsCouponActivity::class.java)
                    goodsCouponIntent.putExtra("goods", goods as Serializable?)
                    this@GoodsDetailActivity.startActivity(goodsCouponIntent)
                })
            }

            // A failure only shows the SDK's message; the user stays on this screen.
            override fun onFailure(code: Int, msg: String) {
                //登录失败
                Toast.makeText(this@GoodsDetailActivity, msg, Toast.LENGTH_LONG).show()
            }
        })
    }


    companion object {
        fun copy(content: String, context: Context) {
// 得到剪贴板管理器
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Replaces the primary clip with plain text under a fixed label.
            cmb.primaryClip = ClipData.newPlainText("quanke", content)
        }
    }
}

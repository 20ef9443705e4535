package com.privezo.ticket.activity.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView

import com.privezo.ticket.R

class GuideDialog : Activity() {

    private val guide_coverIds = ArrayList<Int>()
    private var guide: ImageView? = null

    private fun initView() {
        guide = findViewById(R.id.guide) as ImageView
        // The first image comes from the layout. The list holds the images for later taps.
        guide_coverIds.add(R.drawable.guide_cover2)
    }

    private fun setListener() {
        guide!!.setOnClickListener {
            // Each tap shows and removes the next queued image. A tap with none left closes the
            // guide.
            if (guide_coverIds.size > 0) {
                guide!!.setImageResource(guide_coverIds[0])
                guide_coverIds.removeAt(0)
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_dialog)

        initView()
        setListener()
    }
}

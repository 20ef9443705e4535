/*
 * Tests the search screen against a server booted for browsing, with a fresh search screen started
 * before each test. searched types the words, triggers the search through the button or a given
 * action, and waits until the list rows equal the expected names. By default these are the first
 * 20 goods whose name or title holds the words. Shared helpers read the rows and footer and scroll
 * to the footer to drive paging. The tests cover entry by button and Enter, empty results with
 * recommendations, paging to the total, the sort tabs and their colours and arrow, duplicate
 * scroll settles and the clear button.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private lateinit var search: SearchActivity

    @Before
    fun boot() {
        server = bootForBrowsing()
        search = Device.start(Intent(app, SearchActivity::class.java))
    }

    private fun list() = search.findViewById<ListView>(R.id.goods_list)

    private fun field() = search.findViewById<EditText>(R.id.search_text)

    private fun click(id: Int) = search.findViewById<View>(id).performClick()

    /**
     * An empty word matches every good, since any string contains the empty string.
     */
    private fun named(word: String) = server.goods { it["name"].asString.contains(word) || it["title"].asString.contains(word) }.names()

    /** Types the words, starts the search and waits for the rows the server has for them. */
    private fun searched(word: String, expected: List<String> = named(word).take(20), go: () -> Unit = { click(R.id.search) }) {
        field().setText(word)
        go()
        Device.waitUntil { rows(list()) == expected }
    }

    private fun recommended() = rows(search.findViewById<ListView>(R.id.goods_recom_list))

    @Test
    fun theButtonOrEnterSearchesTheWordsAndRecommendationsFollowTheLastPage() {
        searched("连衣裙")
        // After the last page of matches the footer shows the no-more-results text.
        assertEquals("没有更多搜索结果", footerText(list()))
        Device.waitUntil { recommended().isNotEmpty() }
        // Both sides are sorted because only which goods are recommended is checked, not their
        // order.
        assertEquals(server.goods { it["recommend"].asBoolean }.names().sorted(), recommended().sorted())
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.recom_layout).visibility)
        // An Enter key-down on the field starts a search as well.
        searched("牛仔裤", go = { field().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)) })
    }

    @Test
    fun aSearchWithNoMatchShowsNoRowsAndTheRecommendations() {
        searched("连衣裙")
        // A word with no match yields an empty expected list, so the wait ends once the earlier
        // rows are cleared.
        searched("不存在的东西")
        Device.waitUntil { recommended().isNotEmpty() }
        assertEquals("没有更多搜索结果", footerText(list()))
    }

    @Test
    fun pagesUntilTheTotalAndNoFurther() {
        // The empty word matches all goods, 20 per page.
        searched("")
        scrollToFooter(list())
        Device.waitUntil { rows(list()).size == 40 }
        scrollToFooter(list())
        // Sixty rows is the whole catalogue, reached on the third page.
        Device.waitUntil { rows(list()).size == 60 }
        // A 61st good is added after the last page has loaded.
        server.data().getAsJsonArray("goods").add(server.goods()[0].deepCopy().apply { addProperty("id", 61) })
        scrollToFooter(list())
        // Runs on so any further page request would land before the rows are checked.
        Device.run(300)
        assertEquals(server.goods().drop(1).names(), rows(list()))
        assertEquals("正在加载……", footerText(list()))
    }

    @Test
    fun sortsToggleAndPriceAlternatesWithItsArrow() {
        searched("")
        val red = app.resources.getColor(R.color.red)
        fun first() = rows(list())[0]
        fun arrow() = shadowOf(search.findViewById<ImageView>(R.id.sort_flag).drawable).createdFromResId
        fun color(id: Int) = search.findViewById<TextView>(id).currentTextColor
        // sortBy clicks a sort tab and waits until the given good heads the list.
        fun sortBy(id: Int, name: String) { click(id); Device.waitUntil { first() == name } }
        val byId = server.goods()
        // The sales sort puts the highest 30-day sales first and turns its tab red.
        sortBy(R.id.sales_volume, byId.maxByOrNull { it["biz30day"].asLong }!!["name"].asString)
        assertEquals(red, color(R.id.sales_volume))
        // The first price click sorts ascending with the ascending arrow and greys the sales tab;
        // the second sorts descending.
        sortBy(R.id.price_sort, byId.minByOrNull { it["sellPrice"].asBigDecimal }!!["name"].asString)
        assertEquals(R.drawable.sort_asc, arrow())
        assertEquals(red, color(R.id.price_sort_text))
        assertEquals(app.resources.getColor(R.color.text_gray), color(R.id.sales_volume))
        sortBy(R.id.price_sort, byId.maxByOrNull { it["sellPrice"].asBigDecimal }!!["name"].asString)
        assertEquals(R.drawable.sort_desc, arrow())
        sortBy(R.id.sales_volume, byId.maxByOrNull { it["biz30day"].asLong }!!["name"].asString)
        // A second click on the active sales tab turns it off, so the list returns to server order
        // and the tab greys again.
        sortBy(R.id.sales_volume, byId[0]["name"].asString)
        assertEquals(app.resources.getColor(R.color.text_gray), color(R.id.sales_volume))
        click(R.id.fresh)
        assertEquals(red, color(R.id.fresh))
        // Selecting fresh resets the price arrow to its default.
        assertEquals(R.drawable.sort_def, arrow())
        click(R.id.fresh)
        assertEquals(app.resources.getColor(R.color.text_gray), color(R.id.fresh))
    }

    @Test
    fun aSortedSearchPagesOnInItsOrder() {
        searched("")
        // sortedByDescending is stable, so goods with equal sales keep server order, as in the
        // expected list.
        val bySales = server.goods().sortedByDescending { it["biz30day"].asLong }.names()
        click(R.id.sales_volume)
        Device.waitUntil { rows(list()) == bySales.take(20) }
        scrollToFooter(list())
        Device.waitUntil { rows(list()).size == 40 }
        // The second page continues the sales order rather than restarting it.
        assertEquals(bySales.take(40), rows(list()))
    }

    @Test
    fun oneEnterSearchesOnceAndTwoSettlesAddOnePage() {
        // Sends an Enter down and up; a single search is expected from the pair.
        searched("", go = { for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) field().dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_ENTER)) })
        // Both scrolls happen inside one block synchronized on server, meant to fall before the
        // page reply; exactly the first 40 goods afterwards shows the page was added once.
        synchronized(server) { repeat(2) { scrollToFooter(list()) } }
        Device.waitUntil { rows(list()).size >= 40 }
        Device.run(300)
        assertEquals(server.goods().take(40).names(), rows(list()))
    }

    @Test
    fun aScrollBeforeAnySearchIsIgnored() {
        // With no search made yet, a scroll to the footer loads nothing.
        scrollToFooter(list())
        assertEquals(emptyList<String>(), rows(list()))
    }

    @Test
    fun theClearButtonEmptiesTheField() {
        field().setText("连衣裙")
        click(R.id.search_del)
        assertEquals("", field().text.toString())
    }
}

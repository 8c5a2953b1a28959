/*
 * Builds a two-page pager in which each page is a four-column grid of centre-panel entries. The
 * init block fixes the list at ten functions followed by six placeholders. instantiateItem splits
 * the list into two sublists, wraps each in a PanelItemAdapter with grid dividers and hands it the
 * click handler. The first page's adapter is kept so that notifyDataChanged can rebind its badges.
 */
package com.ellelix.zcgamesdk.plugin.module.center.panel

import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.plugin.model.CenterFunc

class PanelPageAdapter(orientation: Int ) : PagerAdapter() {
    /**
     * This is assigned only when page 0 is instantiated. Accessing it earlier throws, which is why
     * notifyDataChanged checks isInitialized first.
     */
    lateinit var firstPageAdapter: PanelItemAdapter
    private var itemActionHandler: ItemActionHandler<CenterFunc>? = null
    private val mPanelItems = ArrayList<CenterFunc>()

    fun setItemActionHandler(itemActionHandler: ItemActionHandler<CenterFunc>) {
        this.itemActionHandler = itemActionHandler
    }

    init {
        mPanelItems.add(CenterFunc(1, R.drawable.persona_administration, R.string.zc_func_subaccount))
        mPanelItems.add(CenterFunc(2, R.drawable.persona_account, R.string.zc_func_safety))
        mPanelItems.add(CenterFunc(3, R.drawable.persona_activity, R.string.zc_func_active))
        mPanelItems.add(CenterFunc(4, R.drawable.persona_news, R.string.zc_func_message))
        mPanelItems.add(CenterFunc(5, R.drawable.persona_gift, R.string.zc_func_gift))
        mPanelItems.add(CenterFunc(6, R.drawable.persona_cash, R.string.zc_func_coupon))
        mPanelItems.add(CenterFunc(7, R.drawable.persona_recommend, R.string.zc_func_recommend))
        mPanelItems.add(CenterFunc(8, R.drawable.persona_artificial, R.string.zc_func_service))
        mPanelItems.add(CenterFunc(9, R.drawable.persona_record, R.string.zc_func_recharge))
        mPanelItems.add(CenterFunc(10, R.drawable.persona_invitation, R.string.zc_func_invitation))

        // Placeholders with -1 icon and label render as blank, disabled cells, which pad out the
        // second page's grid.
        mPanelItems.add(CenterFunc(11, -1, -1))
        mPanelItems.add(CenterFunc(12, -1, -1))
        mPanelItems.add(CenterFunc(13, -1, -1))
        mPanelItems.add(CenterFunc(14, -1, -1))
        mPanelItems.add(CenterFunc(15, -1, -1))
        mPanelItems.add(CenterFunc(16, -1, -1))


    }

    /**
     * The page count is fixed at two, no matter how many entries the list holds.
     */
    override fun getCount(): Int {
        return 2
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the root view itself as the page key, so a reference comparison
        // identifies the page.
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val ctx = container.context
        val root = LayoutInflater.from(ctx).inflate(R.layout.zc_panel_grid, container, false)
        // The root is attached here, and destroyItem later removes this same view using the key
        // returned below.
        container.addView(root)
        val spanCount = 4


        val gridView = root.findViewById<RecyclerView>(R.id.grid)
        gridView.layoutManager = GridLayoutManager(ctx, spanCount)


        val horizontalDrawable = ContextCompat.getDrawable(ctx, R.drawable.zc_divider_grid_vertical)!!
        val verticalDrawable = ContextCompat.getDrawable(ctx, R.drawable.zc_divider_grid_horizontal)!!
        val divider = PanelItemDivider(horizontalDrawable, verticalDrawable, spanCount)
        gridView.addItemDecoration(divider)

        val adapter = if (position==0){
            PanelItemAdapter(getFirstScreenItems())
        }else{
            PanelItemAdapter(getSecondScreenItems())
        }

        if (position== 0 ){
            firstPageAdapter = adapter
        }
        // The handler is copied once at page creation. Calling setItemActionHandler after a page
        // exists does not reach that page's adapter.
        adapter.setItemActionHandler(itemActionHandler)
        gridView.adapter = adapter
        return root
    }

    fun notifyDataChanged(){
        if (::firstPageAdapter.isInitialized) {
            firstPageAdapter.notifyDataSetChanged()
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    private fun getFirstScreenItems(): List<CenterFunc> {
        // With the 16 entries added in init, the else branch applies. Page one gets indices 0 to
        // 7, which is eight entries and two rows of four. Page two gets indices 8 to 15. Both
        // sublists are views backed by mPanelItems, not copies.
        return if (mPanelItems.size == 18){
            mPanelItems.subList(0, 9)
        }else{
            mPanelItems.subList( 0 ,8 )
        }
    }

    private fun getSecondScreenItems(): List<CenterFunc> {

        return if (mPanelItems.size == 18){
            mPanelItems.subList(9, mPanelItems.size)
        }else{
            mPanelItems.subList( 8 ,mPanelItems.size )
        }

    }


    private fun <T> swap(list: MutableList<T>, i: Int, j: Int) {
        val tmp = list[i]
        list[i] = list[j]
        list[j] = tmp
    }
}

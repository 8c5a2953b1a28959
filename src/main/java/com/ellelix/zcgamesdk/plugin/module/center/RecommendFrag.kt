/*
 * Lists recommended games. Once onActivityCreated sets the center title, fetchGames loads the
 * whole list and either shows a new GameAdapter or switches MultiStateLayout to error or empty.
 * Each bound row loads the game's icon in the background through loadImage and formats
 * today_server with Utiltools. On a tap it hands the clicked view and GameDetailScheme followed by
 * the game id to SchemeUtil.startGame.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.asyncCall
import com.ellelix.zcgamesdk.plugin.ext.loadImage
import com.ellelix.zcgamesdk.plugin.model.GameBean
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.util.MyConstant
import com.ellelix.zcgamesdk.plugin.util.SchemeUtil
import com.ellelix.zcgamesdk.plugin.util.Utiltools
import com.ellelix.zcgamesdk.plugin.widget.MultiStateLayout

/**
 * Recommended games. A tap opens the game's detail page in the platform app, or offers to install
 * it.
 */
class RecommendFrag : BaseCenterFrag() {
    companion object {
        fun newInstance(): RecommendFrag {
            return RecommendFrag()
        }
    }

    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Same layout as the other center lists, providing multiStateLayout and recyclerView.
        return inflater.inflate(R.layout.zc_fr_recharge_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(R.id.multiStateLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        // The reload button repeats the unpaged fetch.
        multiStateLayout.setOnReloadClickListener(View.OnClickListener {
            fetchGames()
        })
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("推荐游戏")
        // The fetch waits for onActivityCreated, after onViewCreated has bound the lateinit views
        // its callbacks use.
        fetchGames()
    }

    /**
     * The endpoint is not paged: one call brings the whole list.
     */
    private fun fetchGames() {
        val call = PluginApi.service().getRecommendGame()
        manageCall(call)
        call.asyncCall(
                error = {
                    multiStateLayout.showError()
                },
                success = {
                    if (it.isNullOrEmpty()) {
                        // A null body and an empty list both show the empty state.
                        multiStateLayout.showEmpty()
                    } else {
                        multiStateLayout.showContent()
                        // A fresh adapter on every success, so a reload replaces all rows.
                        recyclerView.adapter = GameAdapter(it)
                    }
                })
    }

    private inner class GameAdapter(private val games: List<GameBean>) : RecyclerView.Adapter<GameHolder>() {

        override fun getItemCount(): Int = games.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.zc_adapter_game_item, parent, false)
            return GameHolder(view)
        }

        override fun onBindViewHolder(holder: GameHolder, position: Int) {
            val game = games[position]
            // A recycled row must not keep the previous game's icon while the new one loads.
            holder.icon.setImageDrawable(null)
            // A null icon skips the fetch, and the row keeps the cleared image.
            game.icon?.let { loadImage(holder.icon, it) }
            holder.name.text = game.name
            holder.server.text = Utiltools.formatRegionDate(game.today_server)
            holder.itemView.setOnClickListener {
                // For example, id 7 yields GameDetailScheme followed by 7; the clicked view is
                // passed along with the scheme string.
                SchemeUtil.startGame(it, MyConstant.GameDetailScheme + game.id)
            }
        }
    }

    /**
     * Holds the icon, name and server-time views of zc_adapter_game_item, looked up once per
     * holder.
     */
    private class GameHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.zc_adapter_game_icon)
        val name: TextView = view.findViewById(R.id.zc_adapter_game_name)
        val server: TextView = view.findViewById(R.id.zc_adapter_game_server)
    }
}

/*
 * Shows a list of ContentItems from the activity's modsVM, with a menu that switches between all
 * items and favourites only. onViewCreated fetches the view model, wires up the menu and the
 * RecyclerView, then observes faveLD. Each emission is filtered by the current showFave mode and
 * pushed into the adapter. Row taps go back here through function references. A row tap asks the
 * activity to show details, and a favourite tap asks the view model to update the item. The two
 * fragment flags, showFave and isMenuOpened, are changed only by the menu click handlers.
 */
package rer.styuki.stypidyui.ui.fragments.general

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import rer.styuki.stypidyui.ContentItem
import rer.styuki.stypidyui.ModsVM
import rer.styuki.stypidyui.R
import rer.styuki.stypidyui.ui.odnoklac

class MainContentFragment: Fragment() {

    /**
     * Assigned in initialSetup from the host activity's modsVM property.
     */
    lateinit var modsVM: ModsVM
    private lateinit var mAdapter: MainListAdapter
    /**
     * False lists every item, true keeps only selected ones. It is read by filterItems each time
     * faveLD emits.
     */
    private var showFave = false
    /**
     * Starts true, so the first tap on either menu button hides openedMenuLayout.
     */
    private var isMenuOpened = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.maincontentfragment,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: bindObservers uses modsVM from initialSetup and mAdapter from setList,
        // both lateinit.
        initialSetup()
        setView()
        bindObservers()
    }

    private fun setView() {
        setMenu()
        setList()
    }

    private fun initialSetup() {
        modsVM = (activity as odnoklac).modsVM
    }

    private fun setList() {
        requireView().findViewById<RecyclerView>(R.id.mainfragmentlist).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        mAdapter = MainListAdapter().apply {
            clickMe = ::clickedMe
            clickFave = ::clickedFave
        }
        requireView().findViewById<RecyclerView>(R.id.mainfragmentlist).adapter = mAdapter
    }

    private fun bindObservers() {
        // Tied to viewLifecycleOwner, so the observer stops when this fragment's view is
        // destroyed. Each emission replaces the adapter's whole list.
        modsVM.faveLD.observe(viewLifecycleOwner,object: Observer<List<ContentItem>>{
            override fun onChanged(list: List<ContentItem>?) {
                // A null emission throws here because of the non-null assertion.
                mAdapter.contentItems = filterItems(list!!)
                // Rebinds every row, which is also how the favourite icons pick up changes made
                // through clickedFave.
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Passed to the adapter as clickMe. The cast requires the host activity to be an odnoklac.
     */
    private fun clickedMe(ci: ContentItem) {
        (activity as odnoklac).showDetailContent(ci)
    }

    private fun clickedFave(ci: ContentItem) {
        Log.d("BTAGFRAGMENT",ci.toString())
        // The row's icon does not change on its own. It is redrawn only when faveLD emits and the
        // list is rebound.
        modsVM.updateItem(ci)
    }

    private fun setMenu() {
        // Both the show and close buttons flip the same flag, so each acts as a toggle rather than
        // a plain open or close.
        requireView().findViewById<ImageView>(R.id.showMenuButton).setOnClickListener {
            isMenuOpened = !isMenuOpened
            requireView().findViewById<RelativeLayout>(R.id.openedMenuLayout).visibility =
                visibilityOf(isMenuOpened)
        }
        // Switches to all-items mode: the Mods label takes the normal colour and Faves the
        // transparent one.
        requireView().findViewById<TextView>(R.id.menuMods).setOnClickListener {
            showFave = false
            requireView().findViewById<TextView>(R.id.menuMods).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.menutextcolor
                )
            )
            requireView().findViewById<TextView>(R.id.menuFaves).setTextColor(
                ContextCompat.getColor(requireContext(),R.color.menutextcolortransparent
                )
            )
            // Only the label colours change immediately. The list is re-filtered only when
            // faveLD emits again.
            modsVM.updateFaveLDAsync()
        }
        // Mirror of the Mods handler: sets favourites mode and swaps which label is highlighted.
        requireView().findViewById<TextView>(R.id.menuFaves).setOnClickListener {
            showFave = true
            requireView().findViewById<TextView>(R.id.menuFaves).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.menutextcolor
                )
            )
            requireView().findViewById<TextView>(R.id.menuMods).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.menutextcolortransparent
                )
            )
            modsVM.updateFaveLDAsync()
        }
        requireView().findViewById<ImageView>(R.id.closeMenuButton).setOnClickListener {
            isMenuOpened = !isMenuOpened
            requireView().findViewById<RelativeLayout>(R.id.openedMenuLayout).visibility =
                visibilityOf(isMenuOpened)
        }
    }

    private fun filterItems(items:List<ContentItem>): List<ContentItem> {
        // In favourites mode only items whose itemSelected is true are kept; an empty result
        // gives an empty list.
        return if (showFave) items.filter { it.itemSelected } else items
    }

    private fun visibilityOf(show:Boolean): Int {
        // GONE rather than INVISIBLE, so the hidden menu takes no layout space.
        return if (show) View.VISIBLE else View.GONE
    }
}

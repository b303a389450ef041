/*
 * Binds the library screen's layout to typed fields so callers can reach each child view without
 * their own id lookups. The inflate overloads build the activity_library hierarchy and hand its
 * root to bind. bind looks up every required child by id, wraps the included mini-player and
 * bottom-nav views in their own bindings, and only then calls the private constructor. If any
 * child is absent, bind throws instead of returning a partly filled binding, so every public field
 * of a returned instance is non-null.
 */
package br.com.quaradex.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.quaradex.musicplayer.R;

public final class ActivityLibraryBinding implements ViewBinding {
    public final Button addButton;
    public final Button addToQueueButton;
    public final Button chipAlbums;
    public final Button chipAll;
    public final Button chipArtists;
    public final Button chipFavs;
    public final TextView countText;
    public final TextView emptyText;
    public final RecyclerView libraryList;
    /**
     * Nested bindings for the included mini-player and bottom-nav layouts; their child views are
     * reached through these objects rather than through fields here.
     */
    public final ViewMiniPlayerBinding mini;
    public final ViewBottomNavBinding nav;
    public final Button playSelectionButton;
    public final ImageButton refreshButton;
    public final FrameLayout root;
    public final EditText searchInput;
    public final Button selectAllButton;
    public final LinearLayout selectionBar;
    /**
     * Same object as the public root field. bind passes rootView both here and, after a cast, as
     * root, so getRoot() and root always refer to the same FrameLayout.
     */
    private final FrameLayout rootView;

    /**
     * Private so that bind is the only way to build an instance, which keeps the rule that no
     * field is null.
     */
    private ActivityLibraryBinding(FrameLayout rootView, Button addButton, Button addToQueueButton, Button chipAlbums, Button chipAll, Button chipArtists, Button chipFavs, TextView countText, TextView emptyText, RecyclerView libraryList, ViewMiniPlayerBinding mini, ViewBottomNavBinding nav, Button playSelectionButton, ImageButton refreshButton, FrameLayout root, EditText searchInput, Button selectAllButton, LinearLayout selectionBar) {
        this.rootView = rootView;
        this.addButton = addButton;
        this.addToQueueButton = addToQueueButton;
        this.chipAlbums = chipAlbums;
        this.chipAll = chipAll;
        this.chipArtists = chipArtists;
        this.chipFavs = chipFavs;
        this.countText = countText;
        this.emptyText = emptyText;
        this.libraryList = libraryList;
        this.mini = mini;
        this.nav = nav;
        this.playSelectionButton = playSelectionButton;
        this.refreshButton = refreshButton;
        this.root = root;
        this.searchInput = searchInput;
        this.selectAllButton = selectAllButton;
        this.selectionBar = selectionBar;
    }

    /**
     * Return type is narrowed to FrameLayout, so callers can pass this straight to setContentView
     * or use it as a FrameLayout without a cast.
     */
    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent, the inflated root gets no layout params from a container, and nothing is
     * attached.
     */
    public static ActivityLibraryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attach set to false, even when attachToParent is true.
     * Passing parent still lets the root take layout params from it, and the explicit addView
     * below attaches it. If attachToParent is true, parent must be non-null or addView throws.
     */
    public static ActivityLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the root of an activity_library hierarchy, or an equivalent one. Each
     * lookup is cast to the expected widget type, so a view with the right id but a different
     * class throws ClassCastException rather than the missing-view exception.
     */
    public static ActivityLibraryBinding bind(View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported below.
        int id = R.id.addButton;
        Button addButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (addButton != null) {
            id = R.id.addToQueueButton;
            Button addToQueueButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (addToQueueButton != null) {
                id = R.id.chipAlbums;
                Button chipAlbums = (Button) ViewBindings.findChildViewById(rootView, id);
                if (chipAlbums != null) {
                    id = R.id.chipAll;
                    Button chipAll = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (chipAll != null) {
                        id = R.id.chipArtists;
                        Button chipArtists = (Button) ViewBindings.findChildViewById(rootView, id);
                        if (chipArtists != null) {
                            id = R.id.chipFavs;
                            Button chipFavs = (Button) ViewBindings.findChildViewById(rootView, id);
                            if (chipFavs != null) {
                                id = R.id.countText;
                                TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (countText != null) {
                                    id = R.id.emptyText;
                                    TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (emptyText != null) {
                                        id = R.id.libraryList;
                                        RecyclerView libraryList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                        if (libraryList != null) {
                                            id = R.id.mini;
                                            View mini = ViewBindings.findChildViewById(rootView, id);
                                            if (mini != null) {
                                                // The nested bind can itself throw its own
                                                // missing-view exception if the included layout
                                                // lacks one of its children. That exception
                                                // propagates before nav is looked up.
                                                ViewMiniPlayerBinding binding_mini = ViewMiniPlayerBinding.bind(mini);
                                                id = R.id.nav;
                                                View nav = ViewBindings.findChildViewById(rootView, id);
                                                if (nav != null) {
                                                    ViewBottomNavBinding binding_nav = ViewBottomNavBinding.bind(nav);
                                                    id = R.id.playSelectionButton;
                                                    Button playSelectionButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                                    if (playSelectionButton != null) {
                                                        id = R.id.refreshButton;
                                                        ImageButton refreshButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                                                        if (refreshButton != null) {
                                                            // The root field needs no lookup because it is
                                                            // rootView itself. If rootView is not a FrameLayout,
                                                            // this cast throws ClassCastException.
                                                            FrameLayout frameLayout = (FrameLayout) rootView;
                                                            id = R.id.searchInput;
                                                            EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
                                                            if (searchInput != null) {
                                                                id = R.id.selectAllButton;
                                                                Button selectAllButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                                                if (selectAllButton != null) {
                                                                    id = R.id.selectionBar;
                                                                    LinearLayout selectionBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                    if (selectionBar != null) {
                                                                        // Reached only when all fifteen lookups returned
                                                                        // non-null views.
                                                                        return new ActivityLibraryBinding((FrameLayout) rootView, addButton, addToQueueButton, chipAlbums, chipAll, chipArtists, chipFavs, countText, emptyText, libraryList, binding_mini, binding_nav, playSelectionButton, refreshButton, frameLayout, searchInput, selectAllButton, selectionBar);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the value assigned just before the failing lookup, so the message names
        // the first missing view. For example, if every view up to refreshButton is found but
        // searchInput is not, id is R.id.searchInput. getResourceName turns that number into its
        // readable package:id/searchInput form.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

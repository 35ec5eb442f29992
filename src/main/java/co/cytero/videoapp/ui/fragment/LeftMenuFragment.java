/*
 * Builds and drives a side navigation menu. Fixed entries (settings, subscribe, tutorial, sign
 * in/out, profile) come from the layout, and setCustomItems turns a dynamic item list into
 * buttons. The hosting activity must implement both Callbacks and TutorialNeededListener, since
 * onActivityCreated casts it to each. Every click is forwarded to the activity, and onDetach drops
 * those references so later clicks do nothing. The button index assigned while building in
 * setCustomItems must match the index the selectItem overloads recompute from mCustomItems, so
 * both count one button per tab for epg items and one button for any other item.
 */
package co.cytero.videoapp.ui.fragment;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.BuildConfig;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.event.TutorialNeededListener;
import co.cytero.videoapp.ui.view.CyteroButton;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.util.AppSettings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LeftMenuFragment extends Fragment{


    /**
     * Set in onActivityCreated and read for login state and email, so the click handlers that use
     * it depend on that call having run.
     */
    private Session mSession;
    private Callbacks mCallbacks;
    private TutorialNeededListener mTutorialNeededListener;
    /**
     * One entry per built menu button, in the order the buttons are added; a position in this list
     * is the button index used by selectButton and the click listeners.
     */
    private List<CyteroButton> mMenuButtons = new ArrayList<>();
    /**
     * Taken from the activity's ViewModel store, so other fragments of the same activity get the
     * same instance; here it is used only to close the menu.
     */
    protected NavigationViewModel mNavigationViewModel;

    @BindView(R.id.btn_sign_up_out)
    protected Button mSignUpOutButton;

    @BindView(R.id.email)
    protected TextView mEmailView;

    @BindView(R.id.logo)
    protected  ImageView mLogoImage;

    @BindView(R.id.menu_container)
    protected  LinearLayout mContainerView;

    @BindView(R.id.left_menu_items_container)
    protected LinearLayout mLeftMenuItemsContainerView;

    @BindView(R.id.cytero_logo)
    protected  View mCyteroLogo;

    @BindView(R.id.version)
    protected  TextView mVersionView;


    /**
     * Implemented by the hosting activity; each call is skipped once onDetach has cleared the
     * reference.
     */
    public interface Callbacks{
        /**
         * tabId is the tab's position within item.getTabs() for epg items, and always 0 for other
         * items.
         */
        void onLeftMenuItemSelected(LeftMenuItem item, int tabId);
        void onSettingsClick();
        void onSubscribeClick();
        void onSignInClick();
        void onSignOutClick();
        void onProfileClicked();
    }

    /**
     * Holds the button's index and the item/tab it stands for, so one click can both highlight
     * itself and report the selection.
     */
    private class LeftMenuItemClickListener implements View.OnClickListener{
        final LeftMenuItem mLeftMenuItem;
        final int mButtonIndex;
        final int tabIndex;

        private LeftMenuItemClickListener(int buttonIndex, LeftMenuItem leftMenuItem, int tabIndex) {
            mLeftMenuItem = leftMenuItem;
            mButtonIndex = buttonIndex;
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // Highlighting and closing happen at once, and the report follows 500 ms later; the
            // null check runs when the delayed action fires, so a detach during the wait drops the
            // report.
            selectButton(mButtonIndex);
            mNavigationViewModel.toggleLeftMenu(false);
            // A Handler created without a looper uses the current thread's, which is the main
            // thread inside onClick.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (mCallbacks != null){
                    mCallbacks.onLeftMenuItemSelected(mLeftMenuItem, tabIndex);
                }

            },500);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_menu, container, false);
        // Binding must happen here, before onActivityCreated touches the bound fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNavigationViewModel = ViewModelProviders.of(getActivity()).get(NavigationViewModel.class);
        DPLog.d("Navigation view model: [%s]", mNavigationViewModel);
        mSession = Session.getInstance();
        FragmentActivity activity = getActivity();
        // Unchecked casts: a host that does not implement Callbacks or TutorialNeededListener
        // fails here with ClassCastException.
        mCallbacks = (Callbacks) activity;
        mTutorialNeededListener = (TutorialNeededListener) activity;
        mCyteroLogo.setVisibility(getResources().getBoolean(R.bool.show_cytero_logo) ?
                View.VISIBLE : View.GONE);
        // The version name and version code fill the format string in that order, with the code
        // passed as a string.
        mVersionView.setText(String.format(getString(R.string.menu_appVersion), BuildConfig.VERSION_NAME, String.valueOf(BuildConfig.VERSION_CODE)));
        // Disabled entries are removed from the container rather than hidden, so they take no
        // space.
        if (!AppSettings.isTutorialEnabled()) {
            mContainerView.removeView(mContainerView.findViewById(R.id.tutorial_item));
        }
        if (!AppSettings.isIapEnabled()) {
            mContainerView.removeView(mContainerView.findViewById(R.id.btn_subscribe));
        }
        // Kids-restricted builds show a logo in place of the account area and drop the sign in/out
        // button; updateUserViews then leaves these views untouched.
        if (AppSettings.isKidsRestrictedApplication()) {
            mContainerView.removeView(mSignUpOutButton);
            mEmailView.setVisibility(View.GONE);
            mLogoImage.setVisibility(View.VISIBLE);
        } else {
            mEmailView.setVisibility(View.VISIBLE);
            mLogoImage.setVisibility(View.GONE);
        }
        updateUserViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending delayed clicks and open dialogs read these fields when they fire, so after
        // detach they find null and do nothing.
        mCallbacks = null;
        mTutorialNeededListener = null;
    }



    @OnClick(R.id.btn_settings)
    protected void onSettingsClick() {
        if (mCallbacks != null) {
            mCallbacks.onSettingsClick();
        }
    }

    @OnClick(R.id.btn_sign_up_out)
    protected void onSignOut() {
        // The same button toggles. When logged in, it asks for confirmation before signing out;
        // otherwise it asks the host to start sign-in.
        if (mSession.isLoggedIn()) {
            confirmAndSignOut();
        } else {
            if (mCallbacks != null) {
                mCallbacks.onSignInClick();
            }
        }
    }



    @OnClick(R.id.btn_subscribe)
    protected void onSubscribeClick() {
        if (mCallbacks != null){
            mCallbacks.onSubscribeClick();
        }
    }



    @OnClick(R.id.btn_tutorial)
    protected void onTutorialClick() {
        if (mTutorialNeededListener != null) {
            mTutorialNeededListener.onTutorialNeeded();
        }
    }

    @OnClick(R.id.email)
    protected void onProfileClicked(){
        // The email view doubles as the profile entry, but a click counts only when logged in;
        // tapping the default username shown when logged out does nothing.
        if (Session.getInstance().isLoggedIn() && mCallbacks != null){
            mCallbacks.onProfileClicked();
        }
    }



    /**
     * Highlights the button of the first item whose type matches, ignoring case, recomputing its
     * index with the same rule setCustomItems used. For example, items [epg with 3 tabs, movies]
     * put movies at button 3. An epg match selects its first tab's button. Does nothing before
     * setCustomItems or when no type matches.
     */
    public void selectItem(String type){
        if (mCustomItems == null){
            return;
        }
        int buttonIndex = 0;
        for (int i = 0; i < mCustomItems.size(); i++) {
            if (type.equalsIgnoreCase(mCustomItems.get(i).getType())){
                selectButton(buttonIndex);
                break;
            }
            // An epg item has one button per tab, any other item one button.
            buttonIndex += "epg".equals(mCustomItems.get(i).getType()) ? mCustomItems.get(i).getTabs().size() : 1;
        }
    }

    /**
     * Like selectItem(String), but the matching item must also hold a tab whose id equals tabID.
     * For epg items the tab's position is added to the base index; other items use their single
     * button. For example, [movies, epg with tabs a,b,c] with (epg, "b") selects 1 + 1 = 2. If the
     * type matches but no tab id does, the search goes on with later items.
     */
    public void selectItem(String type, String tabID){
        if (mCustomItems == null){
            return;
        }
        int buttonIndex = 0;
        for (int i = 0; i < mCustomItems.size(); i++) {
            LeftMenuItem leftMenuItem = mCustomItems.get(i);
            boolean isEpg = "epg".equals(leftMenuItem.getType());
            if (type.equalsIgnoreCase(leftMenuItem.getType())){
                List<Category> tabs = leftMenuItem.getTabs();
                for (Category category:tabs){
                    if (category.getId().equals(tabID)){
                        selectButton(isEpg ? buttonIndex + tabs.indexOf(category) : buttonIndex);
                        return;
                    }
                }
            }
            buttonIndex += isEpg ? leftMenuItem.getTabs().size() : 1;
        }
    }

    /**
     * The last list passed to setCustomItems; it is null until then, which makes both selectItem
     * overloads no-ops.
     */
    private List<LeftMenuItem> mCustomItems;

    /**
     * Rebuilds the dynamic section from scratch: old buttons and dividers are removed and
     * mMenuButtons is cleared, so indices restart at 0. Each button is followed by a divider, but
     * only buttons enter mMenuButtons, so button indices differ from child positions in the
     * container. Needs an attached activity for its inflater.
     */
    public void setCustomItems(LinkedList<LeftMenuItem> customItems) {
        mCustomItems = customItems;
        mLeftMenuItemsContainerView.removeAllViews();
        mMenuButtons.clear();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        int currentIndex = 0;
        for (LeftMenuItem customItem : customItems) {
            if ("epg".equals(customItem.getType())) {
                int tabIndex = 0;

                // EPG items get one button per tab
                for (Category tab: customItem.getTabs()) {
                    CyteroButton button = (CyteroButton)layoutInflater.inflate(R.layout.item_left_menu_button, mLeftMenuItemsContainerView, false);
                    button.setText(tab.getLabel());
                    // currentIndex is the button's slot in mMenuButtons, and tabIndex is its
                    // position among this item's tabs.
                    button.setOnClickListener(new LeftMenuItemClickListener(currentIndex, customItem, tabIndex));
                    mMenuButtons.add(button);
                    mLeftMenuItemsContainerView.addView(button);
                    View divider = layoutInflater.inflate(R.layout.inc_dark_divider, mLeftMenuItemsContainerView, false);
                    mLeftMenuItemsContainerView.addView(divider);
                    currentIndex++;tabIndex++;
                }
            } else {
                CyteroButton button = (CyteroButton)layoutInflater.inflate(R.layout.item_left_menu_button, mLeftMenuItemsContainerView, false);
                button.setText(customItem.getLabel());
                button.setOnClickListener(new LeftMenuItemClickListener(currentIndex, customItem, 0));
                mMenuButtons.add(button);
                mLeftMenuItemsContainerView.addView(button);
                View divider = layoutInflater.inflate(R.layout.inc_dark_divider, mLeftMenuItemsContainerView, false);
                mLeftMenuItemsContainerView.addView(divider);
                currentIndex++;
            }
        }
        // Resets the highlight to the first button, if any was built; an empty list or one holding
        // only tab-less epg items builds none.
        if (!mMenuButtons.isEmpty()) {
            mMenuButtons.get(0).setBackgroundResource(R.drawable.btn_left_menu_selected);
        }
    }

    /**
     * Gives the selected background to the one button at buttonIndex and the regular background to
     * all others; an index out of range leaves every button regular.
     */
    private void selectButton(int buttonIndex) {
        for (int i = 0; i < mMenuButtons.size(); i++) {
            mMenuButtons.get(i).setBackgroundResource(i == buttonIndex ?
                    R.drawable.btn_left_menu_selected : R.drawable.btn_left_menu_regular);
        }
    }


    /**
     * Sign-out happens only through the positive button, whose callback is checked at click time
     * because the fragment may detach while the dialog is open.
     */
    private void confirmAndSignOut() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_sign_out)
                .setMessage(R.string.dialog_confirm)
                .setNegativeButton(android.R.string.no, (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                    if (mCallbacks != null) {
                        mCallbacks.onSignOutClick();
                    }
                })
                .show();
    }


    /**
     * Reads the session on each call, so calling it again after a login or logout refreshes both
     * texts; in kids-restricted builds it changes nothing.
     */
    public void updateUserViews() {
        if (!AppSettings.isKidsRestrictedApplication()) {
            if (mSession.isLoggedIn()) {
                mEmailView.setText(mSession.getEmail());
                mSignUpOutButton.setText(R.string.menu_sign_out);
            } else {
                mEmailView.setText(R.string.username_default);
                mSignUpOutButton.setText(R.string.menu_sign_in);
            }
        }
    }


}
